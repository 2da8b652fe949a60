/*
 * Holds a built context and gives it value semantics: two contexts are equal when their
 * pre-context strings are equal and their writing areas are both null or equal. The constructor
 * does no null check, and equals, hashCode and toString all dereference preContext, which the
 * builder keeps non-null.
 */
package ink;

public final class RecognitionContextImpl extends RecognitionContext {
    public final String preContext;

    public final WritingArea writingArea;

    /**
     * The third argument is ignored, and the builder passes null for it.
     */
    public RecognitionContextImpl(String preContext, WritingArea writingArea, Object marker) {
        this.preContext = preContext;
        this.writingArea = writingArea;
    }

    @Override
    public final String getPreContext() {
        return this.preContext;
    }

    @Override
    public final WritingArea getWritingArea() {
        return this.writingArea;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof RecognitionContext)) {
            return false;
        } else if (this.preContext.equals(((RecognitionContext) obj).getPreContext())) {
            WritingArea area = this.writingArea;
            // WritingArea defines no equals of its own, so plain WritingArea objects match only
            // when they are the same instance.
            if (area == null ? ((RecognitionContext) obj).getWritingArea() == null : area.equals(((RecognitionContext) obj).getWritingArea())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final int hashCode() {
        int preContextHash = this.preContext.hashCode();
        WritingArea area = this.writingArea;
        int areaHash;
        if (area == null) {
            areaHash = 0;
        } else {
            areaHash = area.hashCode();
        }
        // Mixes the preContext hash with a fixed constant and then XORs in the area hash, with 0
        // used for a missing area.
        return (preContextHash ^ 1000003) * 1000003 ^ areaHash;
    }

    @Override
    public final String toString() {
        String context = this.preContext;
        // String.valueOf turns a missing area into the text null.
        String area = String.valueOf(this.writingArea);

        StringBuilder msg = new StringBuilder(context.length() + 36 + area.length());
        msg.append("RecognitionContext{preContext=");
        msg.append(context);
        msg.append(", writingArea=");
        msg.append(area);
        msg.append("}");

        return msg.toString();
    }

}
