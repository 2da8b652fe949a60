// Stand-in for ML Kit digital ink's DigitalInkRecognizer (com.google.mlkit:digital-ink-recognition),
// which no registry here serves.
package com.google.mlkit.vision.digitalink.recognition;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.digitalink.common.Ink;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;

import java.io.Closeable;

public interface DigitalInkRecognizer extends Closeable {

    Task<RecognitionResult> recognize(Ink ink);

    @Override
    void close();
}
