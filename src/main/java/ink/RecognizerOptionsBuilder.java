/*
 * Collects the options and builds a RecognizerOptionsImpl, checking that the model and the result
 * count were set. initBits records whether setMaxResultCount has run, because the int field alone
 * cannot tell an unset count from 0.
 */
package ink;

import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModel;

import java.util.concurrent.Executor;

public final class RecognizerOptionsBuilder extends RecognizerOptions.Builder{
    public DigitalInkRecognitionModel model;
    public Executor executor;
    public int maxResultCount;
    public byte initBits;

    public final RecognizerOptions.Builder setModel(DigitalInkRecognitionModel inkInput) {

        if (inkInput == null) {
            throw new NullPointerException("Null model");
        }
        model = inkInput;

        return this;

    }

    @Override
    public final RecognizerOptions.Builder setMaxResultCount(int count) {

        maxResultCount = count;
        initBits = 1;

        return this;
    }

    @Override
    public final RecognizerOptions build() {
        DigitalInkRecognitionModel currentModel;
        // build also needs a non-null model. setModel throws on null, so this check fails on the
        // model only when setModel was never called. The executor is passed on as its field holds
        // it, since no setter for it exists here.
        if (initBits == 1 && (currentModel = model) != null) {

            return new RecognizerOptionsImpl(currentModel, maxResultCount, executor, null);
        } else {

            StringBuilder missing = new StringBuilder();

            if (model == null) {
                missing.append(" model");
            }

            if (initBits == 0) {
                missing.append(" maxResultCount");
            }

            // For example, a builder with neither value set fails with "Missing required
            // properties: model maxResultCount".
            throw new IllegalStateException("Missing required properties:".concat(missing.toString()));
        }
    }
}
