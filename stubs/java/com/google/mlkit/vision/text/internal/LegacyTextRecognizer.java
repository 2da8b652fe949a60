// Stand-in for ML Kit's internal text recognizer of com.google.mlkit:text-recognition that runs the older recognizer of Google Play services
// (its real, shrunk name is not known here), which no registry here serves. No recognition model can
// be had here, so loading fails as it does on a device without the model, and nothing is recognized.
package com.google.mlkit.vision.text.internal;

import android.content.Context;

import com.google.mlkit.common.MlKitException;

import app.ocr.RecognizerEngine;
import textrecognition.RecognizedText;
import vision.VisionImage;

public final class LegacyTextRecognizer implements RecognizerEngine {

    private final Context context;
    private boolean released;

    public LegacyTextRecognizer(Context context) {
        this.context = context;
    }

    @Override
    public void load() throws MlKitException {
        if (released) {
            throw new MlKitException("This text recognizer is already released", MlKitException.INTERNAL);
        }
        throw new MlKitException("Waiting for the text recognition model to be downloaded. Please wait.", MlKitException.UNAVAILABLE);
    }

    @Override
    public RecognizedText recognize(VisionImage image) throws MlKitException {
        throw new MlKitException("The text recognizer is not loaded", MlKitException.UNAVAILABLE);
    }

    @Override
    public void release() {
        released = true;
    }
}
