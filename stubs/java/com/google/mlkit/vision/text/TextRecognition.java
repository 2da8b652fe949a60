// Stand-in for ML Kit's TextRecognition (com.google.mlkit:text-recognition), which no registry here
// serves. No recognition model can be had here: the recognizer it gives answers as a recognizer
// that finds no text in the image (an empty Text), needs no optional module, and refuses once closed.
package com.google.mlkit.vision.text;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

public final class TextRecognition {

    private TextRecognition() {
    }

    public static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        if (options == null) {
            throw new NullPointerException("TextRecognizerOptions cannot be null");
        }
        return new TextRecognizer() {
            private boolean closed;

            @Override
            public Task<Text> process(InputImage image) {
                if (image == null) {
                    throw new NullPointerException("InputImage cannot be null");
                }
                if (closed) {
                    return Tasks.forException(new MlKitException("This detector is already closed!", MlKitException.INTERNAL));
                }
                return Tasks.forResult(new Text(""));
            }

            @Override
            public Feature[] getOptionalFeatures() {
                return new Feature[0];
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }
}
