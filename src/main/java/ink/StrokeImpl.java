/*
 * Stroke holding a non-null list of points, with equality and hash over that list only. The
 * properties argument is not stored, getScores always returns null, and toString always prints
 * properties as null.
 */
package ink;

import app.recognition.RecognitionOutput;

import java.util.List;

public final class StrokeImpl extends Ink.Stroke {

    public final List points;

    /**
     * Null points throw NullPointerException, and the list is kept as given.
     */
    public StrokeImpl(RecognitionOutput.RecognitionScoresSource properties, List points) {
        if (points == null) {
            throw new NullPointerException("Null points");
        }
        this.points = points;
    }

    @Override
    public final RecognitionOutput.RecognitionScoresSource getScores() {
        return null;
    }

    @Override
    public final List getPoints() {
        return this.points;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof Ink.Stroke) {
            Ink.Stroke other = (Ink.Stroke) obj;
            other.getScores();
            // Only the points take part, so any Ink.Stroke with an equal list matches.
            if (this.points.equals(other.getPoints())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // The list hash XORed with a fixed constant, which keeps hashing consistent with equals on
        // points.
        return this.points.hashCode() ^ 0xd5009d89;
    }

    @Override
    public final String toString() {
        RecognitionOutput.RecognitionScoresSource properties = null;
        String string = this.points.toString();

        StringBuilder msg = new StringBuilder(23 + 11 + String.valueOf(properties).length() + 8 + String.valueOf(string).length());
        msg.append("Stroke{properties=");
        msg.append(properties);
        msg.append(", points=");
        msg.append(string);
        msg.append("}");

        return msg.toString();

    }

}
