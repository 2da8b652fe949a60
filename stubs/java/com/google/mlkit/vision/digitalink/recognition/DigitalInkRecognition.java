// Stand-in for ML Kit digital ink's DigitalInkRecognition (com.google.mlkit:digital-ink-recognition),
// which no registry here serves. No recognition model can be had here: the recognizer it gives
// answers as a recognizer that finds nothing in the ink, with no candidates; once closed it refuses.
package com.google.mlkit.vision.digitalink.recognition;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.digitalink.common.Ink;
import com.google.mlkit.vision.digitalink.common.RecognitionCandidate;
import com.google.mlkit.vision.digitalink.common.RecognitionResult;

import java.util.Collections;

public final class DigitalInkRecognition {

    private DigitalInkRecognition() {
    }

    public static DigitalInkRecognizer getClient(DigitalInkRecognizerOptions options) {
        if (options == null) {
            throw new NullPointerException("DigitalInkRecognizerOptions cannot be null");
        }
        return new DigitalInkRecognizer() {
            private boolean closed;

            @Override
            public Task<RecognitionResult> recognize(Ink ink) {
                if (closed) {
                    return Tasks.forException(new MlKitException("Recognizer has been closed", MlKitException.INTERNAL));
                }
                return Tasks.forResult(new RecognitionResult(Collections.<RecognitionCandidate>emptyList()));
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
