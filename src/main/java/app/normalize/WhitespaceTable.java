package app.normalize;

/**
 * Provides substitutions used to normalize whitespace.
 * */
public class WhitespaceTable extends SubstitutionTable {
    /**
     * Creates a whitespace substitution table.
     * */
    public WhitespaceTable() {
        // Removes ASCII and ideographic spaces
        addEntry(" ", "");
        // The full-width space is a different character from the ASCII space and needs its own
        // entry.
        addEntry("　", "");
    }
}
