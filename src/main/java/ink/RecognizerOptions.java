/*
 * Options for a digital ink recognizer: the model, the maximum result count and an executor.
 */
package ink;

import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModel;

import java.util.concurrent.Executor;

public abstract class RecognizerOptions {

    public static Builder builder(DigitalInkRecognitionModel inkInput) {
        RecognizerOptionsBuilder recognizerOptionsBuilder = new RecognizerOptionsBuilder();
        recognizerOptionsBuilder.setModel(inkInput);
        // Sets the model and a default of 10 results, so build() succeeds with no further calls. A
        // null model throws NullPointerException here.
        recognizerOptionsBuilder.setMaxResultCount(10);
        return recognizerOptionsBuilder;
    }

    public abstract Executor getExecutor();

    public abstract int getMaxResultCount();

    public abstract DigitalInkRecognitionModel getModel();

    public abstract static class Builder {
         public abstract Builder setMaxResultCount(int n);

         public abstract RecognizerOptions build();
    }
}
