/*
 * Immutable options value whose equality covers the model, the result count and the executor,
 * where a null executor equals only a null one. equals and hashCode dereference model, which the
 * builder guarantees is non-null.
 */
package ink;

import com.google.mlkit.vision.digitalink.recognition.DigitalInkRecognitionModel;

import java.util.concurrent.Executor;

public final class RecognizerOptionsImpl extends RecognizerOptions {
    public final DigitalInkRecognitionModel model;
    public final int maxResultCount;
    public final Executor executor;

    @Override
    public Executor getExecutor() {
        return this.executor;
    }

    @Override
    public int getMaxResultCount() {
        return this.maxResultCount;
    }

    @Override
    public DigitalInkRecognitionModel getModel() {
        return this.model;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof RecognizerOptions) {
            RecognizerOptions object = (RecognizerOptions) obj;
            // Matches any RecognizerOptions with an equal model and result count, not only
            // instances of this class.
            if (this.model.equals(object.getModel()) && this.maxResultCount == object.getMaxResultCount()) {
                Executor executor = this.executor;
                if (executor == null ? object.getExecutor() == null : executor.equals(object.getExecutor())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int hashCode = this.model.hashCode() ^ 1000003;
        Executor executor = this.executor;
        // Folds the model hash, the count and the executor hash in that order, by XOR and
        // multiplication with a fixed constant, with a null executor adding 0.
        return ((hashCode * 1000003) ^ this.maxResultCount) * 1000003 ^ ((executor == null) ? 0 : executor.hashCode());
    }

    @Override
    public final String toString() {
        Executor executor = this.executor;
        final String string = String.valueOf(this.model);
        final String string2 = String.valueOf(executor);
        final int maxResultCount = this.maxResultCount;
        // The capacity is only a size hint, and String.valueOf prints an absent executor as null.
        final StringBuilder sb = new StringBuilder(string.length() + 57 + String.valueOf(string2).length());
        sb.append("LantaTecRecognizerOptions{model=");
        sb.append(string);
        sb.append(", maxResultCount=");
        sb.append(maxResultCount);
        sb.append(", executor=");
        sb.append(string2);
        sb.append("}");
        return sb.toString();
    }

    /**
     * The last argument is ignored, and unlike the builder the constructor runs no checks on its
     * inputs.
     */
    public RecognizerOptionsImpl(DigitalInkRecognitionModel model, int n, Executor executor, Object unused) {
        this.model = model;
        this.maxResultCount = n;
        this.executor = executor;
    }
}
