package app.normalize;

import java.util.ArrayList;

/**
 * Holds source/target string replacement entries for text normalization.
 * */
public abstract class SubstitutionTable {
    public final ArrayList entries = new ArrayList();

    /**
     * Adds one source -> target entry.
     *
     * @param elementSource source string to replace
     * @param s value used as replacement
     * */
    public void addEntry(String elementSource, String s) {
        // Only the source is checked; a null target is stored as given.
        if (elementSource == null) {
            throw new IllegalArgumentException("elementSource must not be null");
        }

        String[] entry = new String[2];
        entry[0] = elementSource;
        entry[1] = s;
        this.entries.add(entry);
    }

    /**
     * Returns a copy of all stored entries.
     *
     * @return list of substitution pairs
     * */
    public ArrayList getEntries() {
        // The list is new, but each String[] pair is shared with the table, so changing a returned
        // pair changes the stored entry.
        return new ArrayList(this.entries);
    }
}
