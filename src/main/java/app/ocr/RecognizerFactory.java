package app.ocr;

import android.content.Context;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.internal.mlkit_vision_text_common.zzuc;
import com.google.android.gms.internal.mlkit_vision_text_common.zzun;

import common.AbstractFactory;
import common.KitContext;

import textrecognition.RecognizerOptions;

/**
 * Builds one MoveResult per RecognizerOptions. Passing anything else to create throws
 * ClassCastException.
 */
public final class RecognizerFactory extends AbstractFactory {
  public final KitContext contextSource;

  public RecognizerFactory (KitContext kitContext) {
      contextSource = kitContext;
  }

  @Override
  public final Object create(Object o) {
    RecognizerOptions TextRecognizerOptions = (RecognizerOptions) o;
    zzuc c = zzun.zzb(TextRecognizerOptions.getLibraryName());
    boolean enabled = MoveResult.enabled;
    Context context = contextSource.getContext();
    RecognizerEngine recognizer;
    // Older Play services without a bundled model fall back to the legacy engine
    if (GoogleApiAvailabilityLight.getInstance().getApkVersion(context) < 204700000 && !TextRecognizerOptions.isBundled()) {
        recognizer = new ListCategory(context);
    } else {
        recognizer = new ListInfo(context, TextRecognizerOptions, c);
    }

    return new MoveResult(c, recognizer, TextRecognizerOptions);
  }
}
