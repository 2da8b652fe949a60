package app.ocr;

import com.google.android.gms.internal.mlkit_vision_text_common.zzun;
import com.google.mlkit.vision.text.internal.zzn;

import common.ExecutorProvider;

import textrecognition.RecognizerOptions;
import textrecognition.TextRecognitionClient;

public final class TextRecognizerProvider {

  public final RecognizerFactory recognizerFactory;
  public final ExecutorProvider executorProvider;

  public TextRecognizerProvider(RecognizerFactory recognizerFactory, ExecutorProvider executorProvider) {
    this.recognizerFactory = recognizerFactory;
    this.executorProvider = executorProvider;
  }

  /**
   * The cast relies on RecognizerFactory.create returning a MoveResult. The executor and the
   * library name both come from the same options.
   */
  public final TextRecognitionClient createRecognizer(RecognizerOptions options) {
    MoveResult listInfo = (MoveResult) recognizerFactory.get(options);
    return new zzn(listInfo, executorProvider.selectExecutor(options.getExecutor()), zzun.zzb(options.getLibraryName()), options
    );
  }
}
