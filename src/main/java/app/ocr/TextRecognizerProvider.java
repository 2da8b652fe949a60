/*
 * Hands out TextRecognizer instances for given options. It takes the task held by
 * RecognizerFactory and pairs it with the executor chosen by ExecutorSelector. Both collaborators
 * are supplied at construction and kept in final fields.
 */
package app.ocr;

import com.google.android.gms.internal.mlkit_vision_text_common.zzun;
import com.google.mlkit.vision.text.internal.zzn;

import com.google.mlkit.common.sdkinternal.ExecutorSelector;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.mlkit.vision.text.internal.TextRecognizerTaskWithResource;

import textrecognition.TextRecognizer;

public final class TextRecognizerProvider {

  public final RecognizerFactory recognizerFactory;
  public final ExecutorSelector executorProvider;

  public TextRecognizerProvider(RecognizerFactory recognizerFactory, ExecutorSelector executorProvider) {
    this.recognizerFactory = recognizerFactory;
    this.executorProvider = executorProvider;
  }

  /**
   * The cast relies on RecognizerFactory.create returning a TextRecognizerTaskWithResource. The executor and the
   * library name both come from the same options.
   */
  public final TextRecognizer createRecognizer(TextRecognizerOptionsInterface options) {
    TextRecognizerTaskWithResource listInfo = (TextRecognizerTaskWithResource) recognizerFactory.get(options);
    // A new zzn wrapper is built on every call, while the task from recognizerFactory.get comes
    // from the factory's LazyInstanceMap. The zzuc is also obtained again here from zzun.zzb.
    return new zzn(listInfo, executorProvider.getExecutorToUse(options.getExecutor()), zzun.zzb(options.getLoggingLibraryName()), options
    );
  }
}
