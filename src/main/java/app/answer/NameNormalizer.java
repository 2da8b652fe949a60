/*
 * Turns a typed romanized Japanese name or place into a display form. Trailing sentence
 * punctuation is set aside, the rest is matched against the built-in name and place sets, and the
 * punctuation is added back. Known places get every word capitalized, a known given or family name
 * followed by san, kun or chan becomes a form like Tanaka-san, and a lone known name is
 * capitalized. Anything unmatched comes back trimmed, with its original case and inner spacing.
 */
package app.answer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class NameNormalizer {
    /**
     * Built through Sets.of, so this set cannot be modified, and building it would fail on a
     * duplicate or null honorific.
     */
    public static final Set honorifics = Sets.of("san", "kun", "chan");
    /**
     * Case-insensitive and matched against the whole string. The lazy first group leaves the
     * honorific to the second group, so tanakasan gives base tanaka and honorific san, while
     * "tanaka san" gives a base with a trailing space that then fails the name lookup.
     */
    public static final Pattern honorificPattern =
            Pattern.compile("(?i)^(.+?)(san|kun|chan)$");

    /**
     * Lowercase romanized given names. Lookups always pass lowercased text, so entries must stay
     * lowercase to be found.
     */
    public static final Set givenNames = new HashSet<String>(Arrays.asList(
            "aiko", "aimi", "aina", "airi", "akane",
            "akari", "akemi", "akiko", "akina", "amane",
            "ami", "anzu", "ayaka", "ayame", "ayami",
            "ayumi", "ayana", "ayane", "ayano", "ayu",
            "azumi", "chie", "chiharu", "chihaya", "chiho",
            "chika", "chinatsu", "chiyo", "chizuko", "eiko",
            "emi", "emiko", "erika", "eriko", "etsuko",
            "hanae", "hanako", "haruka", "haruna", "haruko",
            "himari", "hinako", "hiyori", "hitomi", "honoka",
            "kaede", "kaho", "kana", "kanako", "kaori",
            "karin", "kasumi", "keiko", "kiara", "kouharu",
            "kotone", "kozue", "kyouko", "mari", "marina",
            "mariko", "mayumi", "megu", "megumi", "miho",
            "misaki", "miyu", "miyuki", "nanami", "naomi",
            "natsuki", "natsumi", "rika", "riko", "rin",
            "rina", "rio", "sakurako", "satsuki", "saori",
            "sayaka", "shiori",
            "haruto", "souta", "yuto", "hiroto", "daiki",
            "takumi", "kaito", "ryusei", "shouta", "kenta",
            "ryouta", "taiga", "kouta", "toma", "haruki",
            "minato", "akihiko", "aoki", "daichi", "daisuke",
            "hayato", "takashi", "keisuke", "kensuke", "kouji",
            "masaaki", "masaru", "masato", "mitsuo", "naoki",
            "nobuhiro", "nobuyuki", "ryou", "satoshi", "shinji",
            "shinichi", "shingo", "sousuke", "sukehiro", "takao",
            "takahiro", "takeru", "tatsuya", "toshiro", "tsubasa",
            "yasuo", "yoshiki", "yoshio", "yuuki", "yuuta",
            "hiroshi", "hiroaki", "hiroki", "hiroyuki", "hideaki",
            "hideo", "hideki", "hideyuki", "kenji", "kenichi",
            "kenjirou", "keiji", "kiyoshi", "kouhei", "kousuke",
            "kotarou", "masaki", "masahiro", "masashi", "masayuki",
            "mitsuru", "naoya", "noriaki", "norihiro", "renji",
            "ryuuji", "shigeo", "shouhei", "takuto", "takuya",
            "yuichi", "yusuke", "yuuji", "taichi", "takayuki",
            "kazuki", "fumiya", "atsushi", "seiji", "tetsuya",
            "makoto", "junya", "youta", "tamaki", "nagisa",
            "ryoutarou", "arata", "shun"
    ));

    /**
     * Lowercase romanized family names. Some spellings, such as honoka, are also given names, and
     * some, such as fukushima, are also places, in which case the place branch of normalizeName is
     * reached first.
     */
    public static final Set familyNames = new HashSet<String>(Arrays.asList(
            "abe", "ando", "asano", "endo", "fujii", "fujikawa",
            "fujimoto", "fujino", "fujishima", "fujita", "fujiwara",
            "fukuda", "fukushima", "fukumoto", "goda", "hashimoto",
            "hashizume", "hayashi", "hirano", "honda", "honoka",
            "horikawa", "hosaka", "hoshino", "ikeda", "imamura",
            "inaba", "inoue", "ishida", "ishigaki", "ishiguro",
            "ishii", "ishikawa", "itou", "izumi", "kameda",
            "kasahara", "kashiwagi", "kato", "katsumata", "katsura",
            "katsuyama", "kawabata", "kawai", "kawakami", "kawakubo",
            "kawamura", "kawano", "kawasaki", "kikuchi", "kimura",
            "kishi", "kitagawa", "kobayashi", "kohei", "kojima",
            "komatsu", "kondo", "koyama", "koyanagi", "kudo",
            "kuroda", "kurokawa", "kuroki", "kushi", "matoba",
            "matsuda", "matsui", "matsumoto", "matsumura", "matsunaga",
            "matsushita", "matsuura", "miura", "miyahara", "miyamoto",
            "miyazaki", "mori", "morimoto", "morishita", "morita",
            "murata", "nakagawa", "nakahara", "nakai", "nakajima",
            "nakamichi", "nakamizu", "nakamori", "nakamoto", "nakamura",
            "nakano", "nakaoka", "nakashima", "nakata", "nakatani",
            "nakatsu", "naruse", "nishida", "nishiguchi", "nishikawa",
            "nishimura", "nishino", "nishiyama", "noda", "odachi",
            "ogino", "ogishi", "ogura", "oikawa", "okada",
            "okamura", "okazaki", "okumura", "onishi", "oogawa",
            "ookamoto", "ookubo", "oota", "oshiro", "ozaki",
            "saitou", "sakai", "sakamoto", "sakata", "sanada",
            "satou", "shibata", "shimada", "shimizu", "shinoda",
            "shinohara", "shinozaki", "shiraishi", "shouji", "sugimoto",
            "sugiyama", "suzuki", "tahara", "takagi", "takahashi",
            "takahata", "takashima", "takayanagi", "takeda", "tamura",
            "tanaka", "taniguchi", "tominaga", "torizuka", "tsubaki",
            "tsuchiya", "tsuda", "tsuji", "tsukada", "tsukamoto",
            "tsunami", "uchida", "uchiyama", "ueda", "wada",
            "watanabe", "yamaga", "yamagata", "yamagishi", "yamaguchi",
            "yamamoto", "yamasaki", "yamashita", "yamazaki", "yanagawa",
            "yanagisawa", "yazawa", "yokoi", "yokota", "yokoyama",
            "yokozawa", "yoshida", "yoshikawa", "yoshimura", "yoshino",
            "yoshioka", "yoshitake", "yoshizawa"
    ));

    /**
     * Lowercase romanized prefectures, cities and countries. Multi-word entries such as amerika
     * gasshuukoku only match after normalizeName collapses runs of whitespace to single spaces.
     */
    public static final Set placeNames = new HashSet<String>(Arrays.asList(
            "akita", "aomori", "asahikawa", "chiba", "ehime",
            "fukui", "fukuoka", "fukushima", "funabashi", "gifu",
            "gunma", "hachiouji", "hamamatsu", "himeji", "hiroshima",
            "hokkaidou", "hyougo", "ibaraki", "ishikawa", "iwate",
            "kagawa", "kagoshima", "kanagawa", "kanazawa", "kashiwa",
            "kawagoe", "kawasaki", "kitakyuushuu", "koriyama", "kouchi",
            "koufu", "kumamoto", "kyouto", "maebashi", "matsue",
            "matsuyama", "mie", "miyagi", "miyazaki", "morioka",
            "nagano", "nagasaki", "nagoya", "nara", "niigata",
            "okayama", "okinawa", "ooita", "oosaka", "saga",
            "saitama", "sakai", "sapporo", "sendai", "shiga",
            "shimane", "shizuoka", "takamatsu", "takatsuki", "tochigi",
            "tokushima", "toukyou", "toyama", "tsu", "utsunomiya",
            "wakayama", "yamagata", "yamaguchi", "yamanashi", "yokohama",
            "afuganisutan", "airurando", "amerika", "amerika gasshuukoku", "arabia",
            "arujentin", "banguradesh", "beikoku", "boribia", "bosunia herzegobina",
            "burajiru", "buruma", "chadoru", "chiri", "chousen",
            "chuugoku", "denmaaku", "doitsu", "dominika", "ekuadoru",
            "ejiputo", "esupein", "firipin", "finrando", "furansu",
            "girisha", "guatemala", "gurajia", "haiti", "honkon",
            "hungarii", "igirisu", "indo", "indonesia", "iraku",
            "iran", "isuraeru", "itaria", "jamaiika", "jibouti",
            "jyuujichikoku", "kanada", "kanbojia", "kazafusutan", "kenia",
            "kirugisutan", "kongo", "kuroachia", "kuwaito", "makedonia",
            "marukuu", "mareshia", "maruta", "mekishiko", "miyanmaa",
            "morokko", "morutania", "mongoru", "monako", "morudova",
            "namibia", "neparu", "nigeria", "nihon", "noruuei",
            "nyuujirando", "omaan", "oranda", "panama", "papua nyuuginia",
            "paraguai", "peruu", "porando", "qataru", "rituania",
            "roshia", "romania", "ruwanda", "saudiarabia", "senegaru",
            "serubia", "shingapooru", "shiria", "singaporu", "somaria",
            "suedia", "suisu", "suiranku", "surobenia", "surovakia",
            "suueden", "tai", "taiwan", "tajikistan", "tanazania",
            "toogou", "toruko", "uganda", "uruguai", "uzubekisutan",
            "benezuera", "betonamu", "yuugosurabia",
            "raosu",

            // Major world cities
            "pari", "rondon", "washinton", "ootawa", "berurin", "rooma",
            "maduriddo", "mosukuwa", "pekin", "seouru", "burasiria",
            "kyanberra", "derii", "kairo", "mekishiko", "buenosu airesu",
            "bankoku", "ankura"
    ));

    /**
     * Returns null for null, the same string for an empty string, and an empty string for input
     * made only of whitespace.
     */
    public static String normalizeName(String name) {
        if (name == null) {
            return null;
        } else if (name.isEmpty()) {
            return name;
        } else {
            String trimmed = name.trim();
            if (trimmed.isEmpty()) {
                return "";
            } else {
                int end = trimmed.length() - 1;

                // trailing punctuation is split off and appended again at the end
                String punctuation = "";
                // Walks back over the trailing run of sentence-end characters and prepends each
                // one, so the run keeps its order; for Aiko-chan!? the punctuation is !? and end
                // stops on the n.
                for(; end >= 0 && isSentenceEnd(trimmed.charAt(end)); --end) {
                    punctuation = trimmed.charAt(end) + punctuation;
                }

                // Trimmed again because spaces may sit between the name and its punctuation, as in
                // "Aiko !".
                String body = trimmed.substring(0, end + 1).trim();
                if (body.isEmpty()) {
                    // Input made only of punctuation, such as ?!, comes back as that punctuation.
                    return punctuation;
                } else {
                    String collapsed = collapseSpaces(body);
                    // Locale.ROOT keeps lowercasing independent of the device language, so the set
                    // lookups give the same result everywhere.
                    String lower = collapsed.toLowerCase(Locale.ROOT);
                    // Places are checked first, so a spelling that is both a place and a family
                    // name is handled here; "amerika  gasshuukoku?" becomes "Amerika
                    // Gasshuukoku?".
                    if (placeNames.contains(lower)) {
                        return capitalizeWords(lower) + punctuation;
                    } else {
                        // Runs on body rather than the collapsed form, so any inner spacing stays
                        // part of the base name.
                        Matcher matcher = honorificPattern.matcher(body);
                        if (matcher.matches()) {
                            String baseName = matcher.group(1);
                            String honorific = matcher.group(2).toLowerCase(Locale.ROOT);
                            String lowerBaseName = baseName.toLowerCase(Locale.ROOT);
                            // The base is lowercased before the lookup and capitalize only raises
                            // its first letter, so TANAKAchan yields Tanaka-chan.
                            if (isKnownName(lowerBaseName) && honorifics.contains(honorific)) {
                                return capitalize(lowerBaseName) + "-" + honorific + punctuation;
                            }
                        }

                        // Catches separated honorifics that the pattern misses: for Tanaka-San!!
                        // the pattern's base is "Tanaka-", which is unknown, but here the parts
                        // are tanaka and san, giving Tanaka-san!!.
                        String[] parts = lower.split("[\\s\\-]+");
                        if (parts.length >= 2) {
                            String lastPart = parts[parts.length - 1].toLowerCase(Locale.ROOT);
                            String firstPart = parts[0].toLowerCase(Locale.ROOT);
                            // Only the first and last parts are tested, so tanaka taro san also
                            // returns Tanaka-san and the middle part is left out.
                            if (honorifics.contains(lastPart) && isKnownName(firstPart)) {
                                return capitalize(firstPart) + "-" + lastPart + punctuation;
                            }
                        }

                        // Applies to single words only; a lone known name such as keiko becomes
                        // Keiko.
                        if (!lower.contains(" ") && !lower.contains("-") && (givenNames.contains(lower) || familyNames.contains(lower) || placeNames.contains(lower))) {
                            return capitalize(lower) + punctuation;
                        } else {
                            // Unmatched input keeps its original case and spacing apart from the
                            // outer trim; "ken  tarou" is returned exactly as typed.
                            return body + punctuation;
                        }
                    }
                }
            }
        }
    }

    /**
     * Uppercases only the first char, using Locale.ROOT, and leaves the rest untouched; null and
     * empty strings pass through unchanged.
     */
    public static String capitalize(String str) {
        return str != null && !str.isEmpty() ? str.substring(0, 1).toUpperCase(Locale.ROOT) + str.substring(1) : str;
    }

    /**
     * Splitting on whitespace gives an empty first word when the string starts with whitespace,
     * which the isEmpty check skips; the words are joined again with single spaces.
     */
    public static String capitalizeWords(String str) {
        String[] words = str.split("\\s+");
        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < words.length; ++i) {
            if (!words[i].isEmpty()) {
                if (builder.length() > 0) {
                    builder.append(' ');
                }

                builder.append(capitalize(words[i]));
            }
        }

        return builder.toString();
    }

    /**
     * Expects a name that is already lowercased; place names do not count.
     */
    public static boolean isKnownName(String name) {
        return givenNames.contains(name) || familyNames.contains(name);
    }

    /**
     * Covers the ASCII period, exclamation mark, comma and question mark, plus the ideographic
     * full stop and the full-width exclamation and question marks.
     */
    public static boolean isSentenceEnd(char c) {
        return ".!,?。！？".indexOf(c) >= 0;
    }

    /**
     * Trims the string and turns each whitespace run into one space, so multi-word place names can
     * match their set entries.
     */
    public static String collapseSpaces(String str) {
        return str.trim().replaceAll("\\s+", " ");
    }
}
