package app.normalize;

/**
 * Provides substitutions used to remove punctuation and symbols.
 * */
public class PunctuationTable extends SubstitutionTable {
    /**
     * Creates a punctuation substitution table.
     * */
    public PunctuationTable() {
        // Every symbol maps to the empty string, so it is deleted and the text around it joins up.
        addRemovals(
            // Latin symbols
            ".",
            ",",
            "!",
            "?",
            ":",
            ";",
            "…",
            "-",
            "(",
            ")",
            "'",
            "\"",
            "@",
            "[",
            "]",
            "=",
            "{",
            "}",
            "#",
            "~",
            "&",
            "\\",
            "/",
            "%",
            "+"
        );

        // Fullwidth forms are different characters from their ASCII look-alikes and need their own
        // entries.
        addRemovals(
            // Fullwidth and CJK symbols
            "！",
            "？",
            "。",
            "、",
            "「",
            "」",
            "（",
            "）",
            "・",
            "～",
            "＠",
            "＞",
            "＜",
            "＝",
            "－",
            "｜",
            "＿",
            "＋",
            "｛",
            "｝",
            "：",
            "＊",
            "＃"
        );

        // Fullwidth yen sign
        addEntry("￥", "円");

        // Inverted question mark
        addEntry("¿", "");
    }

    /**
     * Adds entries that should be removed by replacing with the empty string.
     *
     * @param values symbols to remove
     * */
    private void addRemovals(String... values) {
        String value;

        // Calling with no arguments adds nothing.
        for (int i = 0; i < values.length; i++) {
            value = values[i];
            // Entries keep argument order because addEntry appends.
            addEntry(value, "");
        }
    }
}
