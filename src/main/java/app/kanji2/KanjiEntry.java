package app.kanji2;

import android.database.Cursor;

import java.util.ArrayList;

import app.database.RadicalsDbAdapter;
import app.kanji.Radical;
import app.paths.SvgPathParser;

/**
 * A kanji row as the screens use it: the row read by KanjiEntry2, plus the kanji table's columns
 * that KanjiEntry2 leaves out (radical_id, variant, jin, hyo, zhsim, zhtrad, pinyin, hangul,
 * hangul_roman, vietnamese, translation_trad), read only when the query selected them.
 */
public class KanjiEntry extends KanjiEntry2 {

    public long radicalId;
    public String variant = "";
    public int jinmeiyou;
    public int hyougai;
    public String chineseSimplified = "";
    public String chineseTraditional = "";
    public String pinyin = "";
    public String hangul = "";
    public String hangulRoman = "";
    public String vietnamese = "";
    public String translationTrad = "";

    public KanjiEntry(Cursor cursor) {
        super(cursor);
        radicalId = cursor.getColumnIndex("radical_id") == -1 ? bushuNumber : cursor.getLong(cursor.getColumnIndex("radical_id"));
        variant = readText(cursor, "variant");
        jinmeiyou = cursor.getColumnIndex("jin") == -1 ? 0 : cursor.getInt(cursor.getColumnIndex("jin"));
        hyougai = cursor.getColumnIndex("hyo") == -1 ? 0 : cursor.getInt(cursor.getColumnIndex("hyo"));
        chineseSimplified = readText(cursor, "zhsim");
        chineseTraditional = readText(cursor, "zhtrad");
        pinyin = readText(cursor, "pinyin");
        hangul = readText(cursor, "hangul");
        hangulRoman = readText(cursor, "hangul_roman");
        vietnamese = readText(cursor, "vietnamese");
        translationTrad = readText(cursor, "translation_trad");
    }

    private static String readText(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index == -1) return "";
        String value = cursor.getString(index);
        return value == null ? "" : value;
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public Long getId() { return recordId; }
    public Long getCode() { return recordId; }
    public long getKanjiId() { return recordId; }
    public long getRowId() { return recordId; }

    public String getCharacter() { return nonNull(kanji); }
    public String getLabel() { return nonNull(kanji); }
    public String getDisplayName() { return nonNull(kanji); }
    public String getName() { return nonNull(kanji); }

    public int getStrokeCount() { return strokeCount; }
    public int getFrequency() { return frequency; }
    public int getGrade() { return grade; }
    public int getJouyouGrade() { return grade; }
    public int getJlpt() { return jlptLevel; }
    public int getJlptLevel() { return jlptLevel; }
    public int getKankenLevel() { return kankenLevel; }
    public long getRadicalId() { return radicalId; }

    /** The radical of this kanji, read from the radicals table by its id. */
    public Radical getRadical(RadicalsDbAdapter dataSource) {
        Cursor cursor = dataSource.queryById(radicalId, null);
        Radical radical = new Radical(cursor);
        cursor.close();
        return radical;
    }

    /** "radstropos": which strokes of the drawing belong to the radical. */
    public String getRadicalStrokesPositions() { return nonNull(radStrokePos); }
    public String getRadicalStrokePositions() { return getRadicalStrokesPositions(); }
    public String getRadicalPositions() { return getRadicalStrokesPositions(); }

    /** The stroke drawing: SVG paths joined by '#', in stroke order (same format as Radical). */
    public ArrayList getStrokes() {
        ArrayList paths = new ArrayList();
        SvgPathParser parser = new SvgPathParser();
        for (String individualPath : nonNull(drawing).split("\\#")) {
            paths.add(parser.parse(individualPath));
        }
        return paths;
    }
    public ArrayList getStrokePaths() { return getStrokes(); }

    /** The component parts ("radicals" column), separated by '|'. */
    public String getNanoriReadings() { return nonNull(radicals); }

    public String getMeaningEn() { return nonNull(translationEn); }
    public String getMeaningFr() { return nonNull(translationFr); }
    public String getMeaningOther() { return translationTrad.isEmpty() ? getMeaningEn() : translationTrad; }

    /**
     * The meanings in the given language ('|'-separated in the table), the first maxCount of them
     * (all when maxCount < 1) joined by ", ", the first letter upper-cased when capitalize is set.
     * French and the other languages fall back to English when empty, like Radical.getMeaning.
     */
    public String getMeaning(String language, int maxCount, boolean capitalize) {
        String meanings;
        if ("fr".equals(language))
            meanings = !getMeaningFr().isEmpty() ? getMeaningFr() : getMeaningEn();
        else if ("en".equals(language))
            meanings = getMeaningEn();
        else
            meanings = getMeaningOther();
        String[] parts = meanings.split("\\|");
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (String part : parts) {
            if (part.trim().isEmpty()) continue;
            if (maxCount > 0 && count >= maxCount) break;
            if (sb.length() > 0) sb.append(", ");
            sb.append(part.trim());
            count++;
        }
        String result = sb.toString();
        if (capitalize && result.length() > 0) {
            result = result.substring(0, 1).toUpperCase() + result.substring(1);
        }
        return result;
    }
    public String getLocalizedMeaning(String language, int maxCount, boolean capitalize) { return getMeaning(language, maxCount, capitalize); }
    public String formatMeaning(String language, int maxCount, boolean capitalize) { return getMeaning(language, maxCount, capitalize); }
    public String getMeaningText(String language, int maxCount, boolean capitalize) { return getMeaning(language, maxCount, capitalize); }
    public String getTranslation(String language, int maxCount, boolean capitalize) { return getMeaning(language, maxCount, capitalize); }
    public String getMeanings(String language, int maxCount, boolean capitalize) { return getMeaning(language, maxCount, capitalize); }
    /** All English meanings as stored, for searching. */
    public String getMeaningText() { return getMeaningEn(); }

    /* Readings in the other languages, '|'-separated as stored. */
    public String getChineseReadings() {
        if (chineseTraditional.isEmpty() || chineseTraditional.equals(chineseSimplified)) return chineseSimplified;
        if (chineseSimplified.isEmpty()) return chineseTraditional;
        return chineseSimplified + "|" + chineseTraditional;
    }
    /** Shown in place of the pinyin when there is none: the character itself. */
    public String getChineseFallback() { return getCharacter(); }
    public String getKoreanReadings() { return hangul; }
    public String getKoreanRomanized() { return hangulRoman; }
    public String getVietnameseReadings() { return vietnamese; }
    /** Pinyin as stored (tone numbers, as in KANJIDIC: "ri4"), '|' shown as ", ". */
    public String getPinyin() { return pinyin.replaceAll("\\|", ", "); }

    /** The pinyin with the tone numbers turned into tone marks ("ri4" becomes "rì"). */
    public String getPinyinTones() {
        String[] syllables = pinyin.split("\\|");
        StringBuilder sb = new StringBuilder();
        for (String syllable : syllables) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(toneMarked(syllable.trim()));
        }
        return sb.toString();
    }

    private static String toneMarked(String syllable) {
        if (syllable.isEmpty()) return syllable;
        char last = syllable.charAt(syllable.length() - 1);
        if (last < '1' || last > '5') return syllable;
        int tone = last - '0';
        String base = syllable.substring(0, syllable.length() - 1).replace("u:", "\u00fc").replace("v", "\u00fc");
        if (tone == 5) return base;
        // the mark goes on a or e, else on the o of "ou", else on the last vowel
        int index = base.indexOf('a');
        if (index == -1) index = base.indexOf('e');
        if (index == -1) index = base.indexOf("ou");
        if (index == -1) {
            for (int i = base.length() - 1; i >= 0; i--) {
                if ("iou\u00fc".indexOf(base.charAt(i)) != -1) { index = i; break; }
            }
        }
        if (index == -1) return base;
        String vowels = "aeiou\u00fc";
        String[] marked = {"\u0101\u00e1\u01ce\u00e0", "\u0113\u00e9\u011b\u00e8", "\u012b\u00ed\u01d0\u00ec", "\u014d\u00f3\u01d2\u00f2", "\u016b\u00fa\u01d4\u00f9", "\u01d6\u01d8\u01da\u01dc"};
        int vowel = vowels.indexOf(base.charAt(index));
        return base.substring(0, index) + marked[vowel].charAt(tone - 1) + base.substring(index + 1);
    }

    public boolean isJinmeiyou() { return jinmeiyou != 0; }
    public boolean isHyougai() { return hyougai != 0; }

    /** The other form of this kanji (new form for an old one, and the reverse), "" if none. */
    public String getAlternateForm() { return variant; }

    /**
     * 0 without an alternate form; 1 (shinjitai) for a jouyou kanji (grades 1 to 8) that has an
     * old form; 2 (kyuujitai) for any other kanji that has a new form.
     */
    public int getShinjitaiType() {
        if (variant.isEmpty()) return 0;
        return (grade >= 1 && grade <= 8) ? 1 : 2;
    }

    /** The other form can be shown by a tap when it is a single character. */
    public boolean isTapToToggle() {
        return variant.codePointCount(0, variant.length()) == 1;
    }
}
