/*
 * Stores one ink point and supplies its value methods. The x coordinate is what getConfidence
 * returns and y is what getScore returns, so equality through the Point2 accessors compares the
 * two coordinates and the timestamp.
 */
package ink;

public final class PointImpl extends Ink.Point2 {

    public final float x;
    public final float y;
    public final Long timestamp;

    public PointImpl(float x, float y, Long timestamp) {
        this.x = x;
        this.y = y;
        this.timestamp = timestamp;
    }

    @Override
    public final float getConfidence() {
        return this.x;
    }

    @Override
    public final Long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public final float getScore() {
        return this.y;
    }

    @Override
    public final boolean equals(Object obj) {

        // Floats compare by their bit patterns, so NaN equals NaN while 0.0f and -0.0f differ. Two
        // null timestamps count as equal.
        return obj != this
                ? (!(obj instanceof Ink.Point2)
                    ? false
                    : Float.floatToIntBits(this.x) == Float.floatToIntBits(
                    ((Ink.Point2)obj).getConfidence())
                    && Float.floatToIntBits(this.y) == Float.floatToIntBits(
                    ((Ink.Point2)obj).getScore())
                    && (this.timestamp == null
                    ? ((Ink.Point2)obj).getTimestamp() == null
                    : this.timestamp.equals(((Ink.Point2)obj).getTimestamp())))
                : true;
    }

    @Override
    public final int hashCode() {
        int confidence = Float.floatToIntBits(this.x);
        int score = Float.floatToIntBits(this.y);
        int timestampHash = this.timestamp == null ? 0 : this.timestamp.hashCode();

        // Combines the x bits, the y bits and the timestamp hash in that order, with a null
        // timestamp adding 0, so points that are equal under equals hash alike.
        return (((confidence ^ 1000003) * 1000003 ^ score) * 1000003) ^ timestampHash;
    }

    @Override
    public final String toString() {
        float confidence = this.x;
        float score = this.y;
        Object object = this.timestamp;

        // This is only an initial capacity, and a longer text just makes the builder grow.
        StringBuilder msg = new StringBuilder(35 + 67 + String.valueOf(object).length());
        msg.append("Point{x=");
        msg.append(confidence);
        msg.append(", y=");
        msg.append(score);
        msg.append(", timestamp=");
        msg.append(object);
        msg.append("}");

        return msg.toString();
    }
}
