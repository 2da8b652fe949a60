// Stand-in for ML Kit digital ink's DigitalInkRecognitionModel (com.google.mlkit:digital-ink-recognition),
// which no registry here serves. The downloadable model for one model identifier.
package com.google.mlkit.vision.digitalink.recognition;

import com.google.mlkit.common.model.RemoteModel;

public final class DigitalInkRecognitionModel extends RemoteModel {

    private final DigitalInkRecognitionModelIdentifier modelIdentifier;

    private DigitalInkRecognitionModel(DigitalInkRecognitionModelIdentifier modelIdentifier) {
        super(modelIdentifier.getLanguageTag());
        this.modelIdentifier = modelIdentifier;
    }

    public static Builder builder(DigitalInkRecognitionModelIdentifier modelIdentifier) {
        return new Builder(modelIdentifier);
    }

    public DigitalInkRecognitionModelIdentifier getModelIdentifier() {
        return modelIdentifier;
    }

    public static final class Builder {
        private final DigitalInkRecognitionModelIdentifier modelIdentifier;

        Builder(DigitalInkRecognitionModelIdentifier modelIdentifier) {
            this.modelIdentifier = modelIdentifier;
        }

        public DigitalInkRecognitionModel build() {
            return new DigitalInkRecognitionModel(modelIdentifier);
        }
    }
}
