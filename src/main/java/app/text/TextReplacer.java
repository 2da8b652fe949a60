/*
 * Normalizes a string by trimming and lowercasing it, then applying substitution tables in the
 * order they were added. Each entry replaces every literal occurrence of its first string with its
 * second.
 */
package app.text;

import app.normalize.SubstitutionTable;

import java.util.ArrayList;

public class TextReplacer {
    public ArrayList replacements;

    public TextReplacer() {
        replacements = new ArrayList<SubstitutionTable>();
    }

    public void addRule(SubstitutionTable st) {
        replacements.add(st);
    }

    /**
     * Later rules act on the output of earlier ones, so order matters. The final trim drops spaces
     * a replacement may have left at either end. The input must not be null.
     */
    public String applyReplacements(String input) {
        input = input.trim().toLowerCase();
        for(int i=0; i<replacements.size(); i++) {
            SubstitutionTable rules = (SubstitutionTable) replacements.get(i);
            ArrayList entries = rules.getEntries();
            for(int j=0; j<entries.size(); j++) {
                String[] theEntry = (String[]) entries.get(j);
                input = input.replace(theEntry[0], theEntry[1]);
            }
        }
        input = input.trim();
        return input;
    }
}
