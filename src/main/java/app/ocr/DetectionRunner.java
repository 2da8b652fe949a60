/*
 * Thin adapter that sends a detect call to the wrapped TextRecognizerTaskWithResource's
 * createLogEvent.
 */
package app.ocr;

import com.google.android.gms.internal.mlkit_vision_text_common.zzes;
import com.google.android.gms.internal.mlkit_vision_text_common.zznw;
import com.google.android.gms.internal.mlkit_vision_text_common.zztr;
import com.google.mlkit.vision.text.internal.TextRecognizerTaskWithResource;

public final class DetectionRunner {
  public final TextRecognizerTaskWithResource runner;

  public DetectionRunner (TextRecognizerTaskWithResource runner) {
    this.runner =  runner;
  }

  /**
   * arg must be a zzes, or the cast throws a ClassCastException; rotation and id are passed on
   * unchanged.
   */
  public final zztr detect(Object arg, int rotation, zznw id) {
    return this.runner.createLogEvent((zzes) arg, rotation, id);
  }
}
