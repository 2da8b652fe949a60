// Stand-in for ML Kit's internal text recognizer of com.google.mlkit:text-recognition that runs the
// recognizer bundled with the app or the one of its optional module (its real, shrunk name is not
// known here), which no registry here serves. No recognition model can be had here, so loading fails
// as it does on a device without the model, and nothing is recognized.
package com.google.mlkit.vision.text.internal;

import android.content.Context;

import com.google.android.gms.internal.mlkit_vision_text_common.zzuc;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;
import com.google.mlkit.common.MlKitException;

import app.ocr.RecognizerEngine;
import textrecognition.RecognizedText;
import vision.VisionImage;

public final class DecoupledTextRecognizer implements RecognizerEngine {

    private final Context context;
    private final TextRecognizerOptionsInterface options;
    private final zzuc logger;
    private boolean released;

    public DecoupledTextRecognizer(Context context, TextRecognizerOptionsInterface options, zzuc logger) {
        this.context = context;
        this.options = options;
        this.logger = logger;
    }

    @Override
    public void load() throws MlKitException {
        if (released) {
            throw new MlKitException("This text recognizer is already released", MlKitException.INTERNAL);
        }
        throw new MlKitException("The text recognition model of " + options.getLoggingLibraryName() + " is not available", MlKitException.UNAVAILABLE);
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
