/*
 * Pairs a numeric key with a display label, and toString returns the label, so anything that
 * renders the item through toString shows just the label.
 */
package app.listitems;

public class ItemRef {

    public String label;
    public long key;

    public ItemRef(long key, String label) {
        this.label = label;
        this.key = key;
    }

    public long getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
