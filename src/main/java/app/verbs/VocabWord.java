/*
 * Holds one vocabulary entry as loose string fields plus raw Hashtables, and turns its stored verb
 * forms into answer strings. The primary and secondary form tables map "romaji", "kana" and
 * "kanji" to strings in which an underscore marks a word break. getPrimaryForms and
 * getSecondaryForms either turn those breaks into spaces or drop them. buildVariants starts from
 * the spaced primary forms and expands them into a flat list of accepted spellings, with rewritten
 * endings for a few fixed phrase suffixes. The setters store the caller's tables directly, so
 * later changes to those tables show through the getters and through buildVariants.
 */
package app.verbs;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * A Vocab Table item
 */
public class VocabWord {
    public String source = "";
    public String category = "";
    public String notes = "";
    public String hint = "";
    public String gloss = "";
    public Hashtable tags = new Hashtable();
    public Hashtable readings = new Hashtable();
    public Hashtable secondaryForms = new Hashtable();
    /**
     * Read by getPrimaryForms and so by buildVariants, and each of the three keys must hold a
     * String. A missing kana or kanji entry fails on replaceAll, and a missing romaji entry fails
     * when it is put into a Hashtable, which rejects null values.
     */
    public Hashtable primaryForms = new Hashtable();

    public Hashtable getReadings() {
        return readings;
    }
    public String getGloss() {
        return gloss;
    }
    
    /**
     * Get primary verb forms
     * @param space Spaces in answers allowed?
     * @return Hashtable
     */
    public Hashtable getPrimaryForms(boolean space) {
        // In spaced mode only kana and kanji have underscores turned into spaces; romaji is copied
        // as stored, so any underscore in it survives. With space false all three lose their
        // underscores, e.g. kana "a_b" becomes "a b" in spaced mode and "ab" otherwise.
        Hashtable ret = new Hashtable();
        if (space) {
            ret.put("romaji", (String)primaryForms.get("romaji"));
            ret.put("kana", ((String)primaryForms.get("kana")).replaceAll("\\_", " "));
            ret.put("kanji", ((String)primaryForms.get("kanji")).replaceAll("\\_", " "));
        } else {
            ret.put("romaji", ((String)primaryForms.get("romaji")).replaceAll("\\_", ""));
            ret.put("kana", ((String)primaryForms.get("kana")).replaceAll("\\_", ""));
            ret.put("kanji", ((String)primaryForms.get("kanji")).replaceAll("\\_", ""));
        }
        return ret;
    }

    /**
     * Same rendering as getPrimaryForms, applied to secondaryForms with the same key requirements.
     */
    public Hashtable getSecondaryForms(boolean space) {
        Hashtable ret = new Hashtable();
        if (space) {
            ret.put("romaji", (String)secondaryForms.get("romaji"));
            ret.put("kana", ((String)secondaryForms.get("kana")).replaceAll("\\_", " "));
            ret.put("kanji", ((String)secondaryForms.get("kanji")).replaceAll("\\_", " "));
        } else {
            ret.put("romaji", ((String)secondaryForms.get("romaji")).replaceAll("\\_", ""));
            ret.put("kana", ((String)secondaryForms.get("kana")).replaceAll("\\_", ""));
            ret.put("kanji", ((String)secondaryForms.get("kanji")).replaceAll("\\_", ""));
        }
        return ret;
    }

    /**
     * Every candidate is added in a group of six: romaji, kana and kanji, then the same three with
     * all spaces removed, so a form stored with breaks matches answers typed with or without
     * spaces. The list is not deduplicated. Each suffix test reads only the romaji form, and if
     * kana or kanji lacks the matching Japanese suffix, String.replace leaves it unchanged and the
     * base form is added again.
     */
    public ArrayList buildVariants() {
        // Return additional dictionary form variants
        ArrayList ret = new ArrayList();
        // Spaced mode keeps the space before each ending that the suffix tests below look for; the
        // space-free copies are made afterwards.
        Hashtable prims = getPrimaryForms(true);
        String pRomaji = (String)prims.get("romaji");
        String pKana = (String)prims.get("kana");
        String pKanji = (String)prims.get("kanji");
        ret.add(pKana);
        ret.add(pKanji);
        ret.add(pRomaji);
        ret.add(pKana.replace(" ", ""));
        ret.add(pKanji.replace(" ", ""));
        ret.add(pRomaji.replace(" ", ""));
        // Now Da
        if (pRomaji.endsWith(" (da)")) {
            String daT1Romaji = pRomaji.replace(" (da)", "").trim();
            String daT1Kana = pKana.replace(" (だ)", "").trim();
            String daT1Kanji = pKanji.replace(" (だ)", " ").trim();
            ret.add(daT1Romaji);
            ret.add(daT1Kana);
            ret.add(daT1Kanji);
            ret.add(daT1Romaji.replace(" ", ""));
            ret.add(daT1Kana.replace(" ", ""));
            ret.add(daT1Kanji.replace(" ", ""));
            String daT2Romaji = pRomaji.replace(" (da)", " da").trim();
            String daT2Kana = pKana.replace(" (だ)", " だ").trim();
            String daT2Kanji = pKanji.replace(" (だ)", " だ").trim();
            ret.add(daT2Romaji);
            ret.add(daT2Kana);
            ret.add(daT2Kanji);
            ret.add(daT2Romaji.replace(" ", ""));
            ret.add(daT2Kana.replace(" ", ""));
            ret.add(daT2Kanji.replace(" ", ""));
        }
        // Ikenai
        if (pRomaji.endsWith(" ikenai")) {
            String dameRomaji = pRomaji.replace(" ikenai", " dame").trim();
            String dameKana = pKana.replace(" いけない", " だめ").trim();
            String dameKanji = pKanji.replace(" いけない", " だめ").trim();
            ret.add(dameRomaji);
            ret.add(dameKana);
            ret.add(dameKanji);
            ret.add(dameRomaji.replace(" ", ""));
            ret.add(dameKana.replace(" ", ""));
            ret.add(dameKanji.replace(" ", ""));
            String damedaRomaji = pRomaji.replace(" ikenai", " dame da").trim();
            String damedaKana = pKana.replace(" いけない", " だめだ").trim();
            String damedaKanji = pKanji.replace(" いけない", " だめだ").trim();
            ret.add(damedaRomaji);
            ret.add(damedaKana);
            ret.add(damedaKanji);
            ret.add(damedaRomaji.replace(" ", ""));
            ret.add(damedaKana.replace(" ", ""));
            ret.add(damedaKanji.replace(" ", ""));
            String natRomaji = pRomaji.replace(" ikenai", " naranai").trim();
            String natKana = pKana.replace(" いけない", " ならない").trim();
            String natKanji = pKanji.replace(" いけない", " ならない").trim();
            ret.add(natRomaji);
            ret.add(natKana);
            ret.add(natKanji);
            ret.add(natRomaji.replace(" ", ""));
            ret.add(natKana.replace(" ", ""));
            ret.add(natKanji.replace(" ", ""));
        }
        // A parenthesised ikenai is treated as optional: "X (ikenai)" yields "X", "X ikenai" and
        // the same three rewrites as the block above, adding 30 entries in all.
        if (pRomaji.endsWith(" (ikenai)")) {
            String natT1Romaji = pRomaji.replace(" (ikenai)", "").trim();
            String natT1Kana = pKana.replace(" (いけない)", "").trim();
            String natT1Kanji = pKanji.replace(" (いけない)", "").trim();
            ret.add(natT1Romaji);
            ret.add(natT1Kana);
            ret.add(natT1Kanji);
            ret.add(natT1Romaji.replace(" ", ""));
            ret.add(natT1Kana.replace(" ", ""));
            ret.add(natT1Kanji.replace(" ", ""));
            String natT2Romaji = pRomaji.replace(" (ikenai)", " ikenai").trim();
            String natT2Kana = pKana.replace(" (いけない)", " いけない").trim();
            String natT2Kanji = pKanji.replace(" (いけない)", " いけない").trim();
            ret.add(natT2Romaji);
            ret.add(natT2Kana);
            ret.add(natT2Kanji);
            ret.add(natT2Romaji.replace(" ", ""));
            ret.add(natT2Kana.replace(" ", ""));
            ret.add(natT2Kanji.replace(" ", ""));
            String dameRomaji = pRomaji.replace(" (ikenai)", " dame").trim();
            String dameKana = pKana.replace(" (いけない)", " だめ").trim();
            String dameKanji = pKanji.replace(" (いけない)", " だめ").trim();
            ret.add(dameRomaji);
            ret.add(dameKana);
            ret.add(dameKanji);
            ret.add(dameRomaji.replace(" ", ""));
            ret.add(dameKana.replace(" ", ""));
            ret.add(dameKanji.replace(" ", ""));
            String damedaRomaji = pRomaji.replace(" (ikenai)", " dame da").trim();
            String damedaKana = pKana.replace(" (いけない)", " だめだ").trim();
            String damedaKanji = pKanji.replace(" (いけない)", " だめだ").trim();
            ret.add(damedaRomaji);
            ret.add(damedaKana);
            ret.add(damedaKanji);
            ret.add(damedaRomaji.replace(" ", ""));
            ret.add(damedaKana.replace(" ", ""));
            ret.add(damedaKanji.replace(" ", ""));
            String natRomaji = pRomaji.replace(" (ikenai)", " naranai").trim();
            String natKana = pKana.replace(" (いけない)", " ならない").trim();
            String natKanji = pKanji.replace(" (いけない)", " ならない").trim();
            ret.add(natRomaji);
            ret.add(natKana);
            ret.add(natKanji);
            ret.add(natRomaji.replace(" ", ""));
            ret.add(natKana.replace(" ", ""));
            ret.add(natKanji.replace(" ", ""));
        }
        // "X ikemasen" yields four polite alternatives, "X dame desu", "X narimasen", "X ikenai
        // desu" and "X naranai desu", adding 24 entries.
        if (pRomaji.endsWith(" ikemasen")) {
            String dameRomaji = pRomaji.replace(" ikemasen", " dame desu").trim();
            String dameKana = pKana.replace(" いけません", " だめです").trim();
            String dameKanji = pKanji.replace(" いけません", " だめです").trim();
            ret.add(dameRomaji);
            ret.add(dameKana);
            ret.add(dameKanji);
            ret.add(dameRomaji.replace(" ", ""));
            ret.add(dameKana.replace(" ", ""));
            ret.add(dameKanji.replace(" ", ""));
            String natRomaji = pRomaji.replace(" ikemasen", " narimasen").trim();
            String natKana = pKana.replace(" いけません", " なりません").trim();
            String natKanji = pKanji.replace(" いけません", " なりません").trim();
            ret.add(natRomaji);
            ret.add(natKana);
            ret.add(natKanji);
            ret.add(natRomaji.replace(" ", ""));
            ret.add(natKana.replace(" ", ""));
            ret.add(natKanji.replace(" ", ""));
            String naiRomaji = pRomaji.replace(" ikemasen", " ikenai desu").trim();
            String naiKana = pKana.replace(" いけません", " いけないです").trim();
            String naiKanji = pKanji.replace(" いけません", " いけないです").trim();
            ret.add(naiRomaji);
            ret.add(naiKana);
            ret.add(naiKanji);
            ret.add(naiRomaji.replace(" ", ""));
            ret.add(naiKana.replace(" ", ""));
            ret.add(naiKanji.replace(" ", ""));
            String narimasenRomaji = pRomaji.replace(" ikemasen", " naranai desu").trim();
            String narimasenKana = pKana.replace(" いけません", " ならないです").trim();
            String narimasenKanji = pKanji.replace(" いけません", " ならないです").trim();
            ret.add(narimasenRomaji);
            ret.add(narimasenKana);
            ret.add(narimasenKanji);
            ret.add(narimasenRomaji.replace(" ", ""));
            ret.add(narimasenKana.replace(" ", ""));
            ret.add(narimasenKanji.replace(" ", ""));
        }
        // This suffix needs no leading space, so "Xro/yo" is split into "Xro" and "Xyo". The base
        // entries at the top of the list still keep the slash form.
        if (pRomaji.endsWith("ro/yo")) {
            String roRomaji = pRomaji.replace("ro/yo", "ro").trim();
            String roKana = pKana.replace("ろ/よ", "ろ").trim();
            String roKanji = pKanji.replace("ろ/よ", "ろ").trim();
            ret.add(roRomaji);
            ret.add(roKana);
            ret.add(roKanji);
            ret.add(roRomaji.replace(" ", ""));
            ret.add(roKana.replace(" ", ""));
            ret.add(roKanji.replace(" ", ""));
            String yoRomaji = pRomaji.replace("ro/yo", "yo").trim();
            String yoKana = pKana.replace("ろ/よ", "よ").trim();
            String yoKanji = pKanji.replace("ろ/よ", "よ").trim();
            ret.add(yoRomaji);
            ret.add(yoKana);
            ret.add(yoKanji);
            ret.add(yoRomaji.replace(" ", ""));
            ret.add(yoKana.replace(" ", ""));
            ret.add(yoKanji.replace(" ", ""));
        }
        // Done
        return ret;
    }

    public Hashtable getTags() { return tags; }

    public void setReadings(Hashtable readings) {
        this.readings = readings;
    }

    public void setGloss(String gloss) {
        this.gloss = gloss;
    }

    /**
     * Stores the given table itself, not a copy. getPrimaryForms and buildVariants read it on each
     * call, so it must already hold the three string keys.
     */
    public void setPrimaryForms(Hashtable prims) {
        this.primaryForms = prims;
    }

    public void setSecondaryForms(Hashtable oth) {
        this.secondaryForms = oth;
    }

    public void setTags(Hashtable tags) {
        this.tags = tags;
    }
}
