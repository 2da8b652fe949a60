/*
 * Ink backed by a non-null list that is stored as given, with equality and hash based on that
 * list, so it equals any Ink whose getStrokes list is equal.
 */
package ink;

import java.util.List;

public final class InkImpl extends Ink {
    public final List strokes;

    public InkImpl(List list) {
        if (list == null) {
            throw new NullPointerException("Null strokes");
        }
        this.strokes = list;

    }

    @Override
    public final List getStrokes() {
        return this.strokes;
    }

    @Override
    public final boolean equals(Object obj) {
        return obj == this || (obj instanceof Ink && this.strokes.equals(((Ink)obj).getStrokes()));
    }

    @Override
    public final int hashCode() {
        return this.strokes.hashCode() ^ 1000003;
    }

    @Override
    public final String toString() {
        String string = this.strokes.toString();

        // The capacity is only a starting size, and the builder grows if the text is longer.
        StringBuilder msg = new StringBuilder(8 + String.valueOf(string).length());
        msg.append("Ink{strokes=");
        msg.append(string);
        msg.append("}");

        return msg.toString();
    }
}
