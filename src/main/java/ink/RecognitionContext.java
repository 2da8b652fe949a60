/*
 * Abstract value for a recognition context: a pre-context string and an optional writing area,
 * obtained through builder(), whose concrete type is RecognitionContextBuilder.
 */
package ink;

public abstract class RecognitionContext {

    public abstract String getPreContext();

    public abstract WritingArea getWritingArea();

    public static Builder builder() {
        return new RecognitionContextBuilder();
    }

    public static abstract class Builder {
        public abstract Builder setWritingArea(WritingArea writingArea);

        public abstract Builder setPreContext(String str);

        public abstract RecognitionContext build();
    }
}
