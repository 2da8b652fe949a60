/*
 * Backend lifecycle: load, recognize a VisionImage into RecognizedText, then release; load and
 * recognize can throw MlKitException.
 */
package app.ocr;

import com.google.mlkit.common.MlKitException;

import textrecognition.RecognizedText;
import vision.VisionImage;

public interface RecognizerEngine {
  void load() throws MlKitException;

  RecognizedText recognize(VisionImage image) throws MlKitException;

  void release();
}
