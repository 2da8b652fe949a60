/*
 * Folds text for search matching: lowercases it, expands œ and æ, strips accents by NFD
 * decomposition and drops inverted punctuation marks.
 */
package app.answer;

import java.text.Normalizer;
import java.util.Locale;

public abstract class SearchNormalizer {
    public static String normalize(String text, String language) {
        if (text == null) {
            return null;
        } else {
            String result = text.toLowerCase(Locale.ROOT).replace("œ", "oe").replace("æ", "ae");
            // Runs before NFD, so for German Müller becomes mueller rather than muller.
            if ("de".equals(language)) {
                result = result.replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss");
            }

            result = Normalizer.normalize(result, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
            return result.replace("¡", "").replace("¿", "");
        }
    }
}
