/*
 * Plugs into LazyInstanceMap, whose create is called to build the task for an options key. create
 * chooses between LegacyTextRecognizer and DecoupledTextRecognizer from the installed Play
 * services APK version and the options' thick-client flag. It then wraps the chosen engine,
 * together with the options and a zzuc obtained from zzun.zzb, in a
 * TextRecognizerTaskWithResource.
 */
package app.ocr;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuc;
import com.google.android.gms.internal.mlkit_vision_text_common.zzun;

import com.google.mlkit.common.sdkinternal.LazyInstanceMap;
import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.mlkit.vision.text.internal.DecoupledTextRecognizer;
import com.google.mlkit.vision.text.internal.LegacyTextRecognizer;
import com.google.mlkit.vision.text.internal.TextRecognizerTaskWithResource;

/**
 * Builds one TextRecognizerTaskWithResource per TextRecognizerOptionsInterface. Passing anything else to create throws
 * ClassCastException.
 */
public final class RecognizerFactory extends LazyInstanceMap {
  public final MlKitContext contextSource;

  public RecognizerFactory (MlKitContext kitContext) {
      contextSource = kitContext;
  }

  @Override
  public final Object create(Object o) {
    TextRecognizerOptionsInterface TextRecognizerOptions = (TextRecognizerOptionsInterface) o;
    zzuc c = zzun.zzb(TextRecognizerOptions.getLoggingLibraryName());
    boolean enabled = TextRecognizerTaskWithResource.enabled;
    Context context = contextSource.getApplicationContext();
    RecognizerEngine recognizer;
    // Older Play services without a bundled model fall back to the legacy engine
    if (GoogleApiAvailabilityLight.getInstance().getApkVersion(context) < 204700000 && !TextRecognizerOptions.getIsThickClient()) {
        recognizer = new LegacyTextRecognizer(context);
    } else {
        recognizer = new DecoupledTextRecognizer(context, TextRecognizerOptions, c);
    }

    // The same zzuc instance is passed to both the decoupled engine and the task.
    return new TextRecognizerTaskWithResource(c, recognizer, TextRecognizerOptions);
  }
}
