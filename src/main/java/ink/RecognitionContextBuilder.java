/*
 * Builds a RecognitionContextImpl from a required non-null preContext and an optional writing area
 * that may stay null.
 */
package ink;

public final class RecognitionContextBuilder extends RecognitionContext.Builder {
    public String preContext;

    public WritingArea writingArea;

    public RecognitionContextBuilder() {
    }

    @Override
    public final RecognitionContext.Builder setPreContext(String preContext) {
        // Null is rejected at once, so after any successful call preContext is non-null.
        if (preContext == null) {
            throw new NullPointerException("Null preContext");
        } else {
            this.preContext = preContext;
            return this;
        }
    }

    @Override
    public final RecognitionContext.Builder setWritingArea(WritingArea writingArea) {
        this.writingArea = writingArea;

        return this;
    }

    @Override
    public final RecognitionContext build() {
        // If setPreContext was never called, build fails with IllegalStateException, while a
        // missing writing area is passed on as null.
        String currentPreContext = this.preContext;

        if (currentPreContext == null) {
            throw new IllegalStateException("Missing required properties: preContext");
        } else {
            return new RecognitionContextImpl(currentPreContext, this.writingArea, null);
        }
    }
}
