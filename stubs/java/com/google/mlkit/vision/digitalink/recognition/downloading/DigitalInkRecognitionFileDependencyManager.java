// Stand-in for ML Kit digital ink's DigitalInkRecognitionFileDependencyManager
// (com.google.mlkit:digital-ink-recognition), which no registry here serves.
// Looks after the model files of the recognition models; here it holds the application context
// those files belong to.
package com.google.mlkit.vision.digitalink.recognition.downloading;

import android.content.Context;

public final class DigitalInkRecognitionFileDependencyManager {

    private final Context context;

    public DigitalInkRecognitionFileDependencyManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
