// Stand-in for ML Kit digital ink's DigitalInkRecognizerOptions (com.google.mlkit:digital-ink-recognition),
// which no registry here serves. Which model a recognizer uses.
package com.google.mlkit.vision.digitalink.recognition;

public final class DigitalInkRecognizerOptions {

    private final DigitalInkRecognitionModel model;

    private DigitalInkRecognizerOptions(DigitalInkRecognitionModel model) {
        this.model = model;
    }

    public static Builder builder(DigitalInkRecognitionModel model) {
        return new Builder(model);
    }

    public DigitalInkRecognitionModel getModel() {
        return model;
    }

    public static final class Builder {
        private final DigitalInkRecognitionModel model;

        Builder(DigitalInkRecognitionModel model) {
            this.model = model;
        }

        public DigitalInkRecognizerOptions build() {
            return new DigitalInkRecognizerOptions(model);
        }
    }
}
