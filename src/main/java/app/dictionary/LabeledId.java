/*
 * Pairs a row id with a display label; toString returns the label, so list widgets that render
 * items through toString show the label.
 */
package app.dictionary;

public class LabeledId {

    // Créateur
    public LabeledId (final long rowId, final String label) {
        this.rowId = rowId;
        this.label = label;
    }

    public String getLabel () {
        return label;
    }

    public long getRowId () {
        return rowId;
    }

    @Override
    public String toString () {
        return getLabel ();
    }

    // Propriétés
    public long rowId;
    public String label;

}
