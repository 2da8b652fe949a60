/*
 * Builds a substitution table whose pairs map accented Latin letters to their base letters and the
 * four ligatures to two-letter sequences. The constructor only appends pairs through the inherited
 * addEntry, each a two-element source/target array, so getEntries returns them in the order
 * written here. Lowercase and uppercase forms are listed separately.
 */
package app.normalize;

/**
 * Provides substitutions used to remove accented characters.
 * */
public class AccentTable extends SubstitutionTable {
    /**
     * Creates an accent substitution table.
     * */
    public AccentTable() {
        // Minuscule
        addEntry("é","e");
        addEntry("è","e");
        addEntry("ê","e");
        addEntry("ë","e");

        // Majuscule
        addEntry("É","E");
        // Uppercase sources map to uppercase targets, so É gives E rather than e and capitalised
        // words keep their case.
        addEntry("È","E");
        addEntry("Ê","E");
        addEntry("Ë","E");

        // Minuscule
        addEntry("à","a");
        addEntry("â","a");
        addEntry("ä","a");
        addEntry("á","a");

        // Majuscule
        addEntry("À","A");
        addEntry("Â","A");
        addEntry("Ä","A");
        addEntry("Á","A");

        // Minuscule
        addEntry("ô","o");
        addEntry("ö","o");
        addEntry("ò","o");
        addEntry("ó","o");

        // Majuscule
        addEntry("Ô","O");
        addEntry("Ö","O");
        addEntry("Ò","O");
        addEntry("Ó","O");

        // Minuscule
        addEntry("î","i");
        addEntry("ï","i");
        addEntry("ì","i");
        addEntry("í","i");

        // Majuscule
        addEntry("Î","I");
        addEntry("Ï","I");
        addEntry("Ì","I");
        addEntry("Í","I");

        // Minuscule
        addEntry("ù","u");
        addEntry("û","u");
        addEntry("ü","u");
        addEntry("ú","u");

        // Majuscule
        addEntry("Ù","U");
        addEntry("Û","U");
        addEntry("Ü","U");
        addEntry("Ú","U");

        // Minuscule
        addEntry("ÿ","y");

        // Majuscule
        addEntry("Ÿ","Y");

        // Minuscule
        addEntry("ñ","n");

        // Majuscule
        addEntry("Ñ","N");

        // Minuscule
        addEntry("ç","c");

        // Majuscule
        addEntry("Ç","C");

        // Ligatures
        addEntry("œ","oe");
        // The ligatures are the only entries whose target is longer than the source: Œuvre becomes
        // OEuvre, one character longer.
        addEntry("Œ","OE");
        addEntry("æ","ae");
        addEntry("Æ","AE");
    }
}
