/*
 * Pairs a numeric key with a display label; toString returns the label, so list adapters show only
 * the label.
 */
package app.kana;

public class KeyLabelPair {

    public long key;
    public String label;

    public KeyLabelPair(long key, String label) {
        this.key = key;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public long getKey() {
        return key;
    }

    @Override
    public String toString() {
        return getLabel();
    }

}
