package shared.app.main.common.utils.radicals;

import java.text.Normalizer;
import java.util.Locale;

/**
 * The 214 classic (Kangxi) radicals, numbered 1 to 214. The radical is read from the Unicode
 * Kangxi radicals block (U+2F00...) and shown in its usual ideograph form; its name is the
 * Unicode name of that radical ("KANGXI RADICAL WATER" gives "water"). Unicode only names them
 * in English, so every language gets these names.
 */
public class RadicalDictionary {

    public static final int RADICAL_COUNT = 214;

    public final String language;

    public RadicalDictionary(String language) {
        this.language = language;
    }

    /**
     * The radical numbered number (1 to 214), as the ideograph it normally stands for.
     */
    public String getRadical(int number) {
        if (number < 1 || number > RADICAL_COUNT) {
            return "";
        }
        String radical = String.valueOf((char) (0x2F00 + number - 1));
        return Normalizer.normalize(radical, Normalizer.Form.NFKC);
    }

    /**
     * The name of the radical numbered number (1 to 214), in lower case.
     */
    public String getRadicalName(int number) {
        if (number < 1 || number > RADICAL_COUNT) {
            return "";
        }
        String name = Character.getName(0x2F00 + number - 1);
        if (name == null) {
            return "";
        }
        return name.replace("KANGXI RADICAL ", "").toLowerCase(Locale.ENGLISH);
    }
}
