/*
 * Builds two lookup tables that substitute characters one for one: encodeTable from encodeRules
 * and decodeTable from decodeRules, both filled once when the class loads. encodeString and
 * decodeString then pass each char of a string through the matching table. Characters that no rule
 * mentions map to themselves.
 */
package app.display;

public class CharMapper {

    /**
     * Indexed by char value; 65536 entries cover every possible char, so a lookup never goes out
     * of bounds.
     */
    public static final char[] encodeTable = new char[65536];
    public static final char[] decodeTable = new char[65536];

    // Substitution rules, applied in order: a char equal to the first entry becomes the second.
    public static final char[][] encodeRules = new char[][] {
            {'i', (char)163},
            {'m', 'i'},
            {'t', 'm'},
            {'e', 't'},
            {'g', 'e'},
            {'v', 'g'},
            {'u', 'v'},
            {'s', 'u'},
            {'a', 's'},
            {'n', 'a'},
            {'w', 'n'},
            {'q', 'w'},
            {'d', 'q'},
            {'j', 'd'},
            {'p', 'j'},
            {'r', 'p'},
            {'y', 'r'},
            {'f', 'y'},
            {'o', 'f'},
            {'c', 'o'},
            {',', 'c'},
            {':', ','},
            {'z', ':'},
            {'1', 'z'},
            {'$', '1'},
            {'2', '$'},
            {' ', '2'},
            {(char)233, ' '},
            {(char)224, (char)233},
            {'\'', (char)224},
            {(char)232, '\''},
            {'?', (char)232},
            {'A', '?'},

            {'F', 'A'},
            {'D', 'F'},
            {'Y', 'D'},
            {'E', 'Y'},
            {'C', 'E'},
            {'P', 'C'},
            {'M', 'P'},
            {'I', 'M'},
            {'U', 'I'},
            {'R', 'U'},
            {'S', 'R'},
            {'J', 'S'},
            {'K', 'J'},
            {'W', 'K'},
            {'O', 'W'},
            {'N', 'O'},
            {'T', 'N'},
            {'B', 'T'},
            {'V', 'B'},
            {'Y', 'V'},
            {'G', 'Y'},

            {'|', 'G'}
    };

    /**
     * The encode pairs appear here in reverse order with each pair swapped. Order matters:
     * encoding 'E' gives 'Y' by its own rule, and the later {'Y','V'} rule then turns that into
     * 'V'. Decoding 'V' gives 'Y' by {'V','Y'}, and the later {'Y','E'} rule then turns that into
     * 'E'.
     */
    public static final char[][] decodeRules = new char[][] {
            {'G', '|'},

            {'Y', 'G'},
            {'V', 'Y'},
            {'B', 'V'},
            {'T', 'B'},
            {'N', 'T'},
            {'O', 'N'},
            {'W', 'O'},
            {'K', 'W'},
            {'J', 'K'},
            {'S', 'J'},
            {'R', 'S'},
            {'U', 'R'},
            {'I', 'U'},
            {'M', 'I'},
            {'P', 'M'},
            {'C', 'P'},
            {'E', 'C'},
            {'Y', 'E'},
            {'D', 'Y'},
            {'F', 'D'},
            {'A', 'F'},
            {'?', 'A'},
            {(char)232, '?'},
            {'\'', (char)232},
            {(char)224, '\''},
            {(char)233, (char)224},
            {' ', (char)233},
            {'2', ' '},
            {'$', '2'},
            {'1', '$'},
            {'z', '1'},
            {':', 'z'},
            {',', ':'},
            {'c', ','},
            {'o', 'c'},
            {'f', 'o'},
            {'y', 'f'},
            {'r', 'y'},
            {'p', 'r'},
            {'j', 'p'},
            {'d', 'j'},
            {'q', 'd'},
            {'w', 'q'},
            {'n', 'w'},
            {'a', 'n'},
            {'s', 'a'},
            {'u', 's'},
            {'v', 'u'},
            {'g', 'v'},
            {'e', 'g'},
            {'t', 'e'},
            {'m', 't'},
            {'i', 'm'},
            {(char)163, 'i'}
    };

    static {
        // The static block follows the rule arrays in the source, so they are already initialised
        // when it runs, because static initialisers execute in textual order.
        for (int i = 0; i < encodeTable.length; i++) {
            encodeTable[i] = (char)i;
            decodeTable[i] = (char)i;
        }
        buildTable(encodeTable, encodeRules);
        buildTable(decodeTable, decodeRules);
    }

    /**
     * Each entry is computed from its own index, not from what the table already holds. The char
     * passes through every rule in order, and each rule whose first entry matches the current
     * value replaces it, so one char can be rewritten more than once. This is 65536 times the rule
     * count steps, done once per table at class load.
     */
    public static void buildTable(char[] table, char[][] rules) {
        for (int i = 0; i < table.length; i++) {
            char v = (char)i;
            for (char[] r : rules) {
                char from = r[0];
                char to = r[1];
                if (v == from) {
                    v = to;
                }
            }
            table[i] = v;
        }
    }

    /**
     * s must not be null. An empty string is returned as is; otherwise each char is replaced
     * through decodeTable, so 'Y' becomes 'G' and 'i' becomes 'm'.
     */
    public String decodeString(String s, int loghelp) {
        if (s.isEmpty()) {
            return s;
        } else {
            char[] in = s.toCharArray();
            for (int i = 0; i < in.length; i++) {
                in[i] = decodeTable[in[i]];
            }
            return new String(in);
        }
    }

    /**
     * Mirrors decodeString using encodeTable, so 'G' becomes 'Y' and 'm' becomes 'i'.
     */
    public String encodeString(String s, int loghelp) {
        if (s.isEmpty()) {
            return s;
        } else {
            char[] in = s.toCharArray();
            for (int i = 0; i < in.length; i++) {
                in[i] = encodeTable[in[i]];
            }
            return new String(in);
        }
    }

}
