// Stand-in for ML Kit's TextRecognizerOptionsInterface (com.google.mlkit:text-recognition), which
// no registry here serves. What every script's recognizer options tell the recognizer.
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {

    String getLoggingLanguageTag();
}
