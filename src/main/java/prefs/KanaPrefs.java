/*
 * Holds kana module display options as static ints, plus two shared caches. load copies each
 * option from the kana_module_prefs store, defaulting to 1 when unset, so every field reads 1
 * until load has run. The caches are only created when null and are never cleared, so their
 * entries survive repeated loads.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

import app.prefs.AppPreferences;

public abstract class KanaPrefs {

    // options
    public static int drawingStrokes = 1;
    public static int romajiVariations = 1;
    public static int typographicalExamples = 1;

    //learning
    public static int expandVocabulary = 1;
    public static int romajiWordExamples = 1;
    public static int coloredKanjiJlpt = 1;
    public static int numberKanjiJlpt = 1;

    /**
     * Raw tables shared process-wide through static fields; Hashtable methods are synchronized.
     */
    public static Hashtable kanjiCache = new Hashtable();
    public static Hashtable wordCache = new Hashtable();

    public static void load(Context context) {
        SharedPreferences preferences = AppPreferences.getPreferences(context, "kana_module_prefs");

        drawingStrokes = preferences.getInt("kana_options_drawing_strokes", 1);
        romajiVariations = preferences.getInt("kana_options_romaji_variations", 1);
        typographicalExamples = preferences.getInt("kana_options_typographical_examples", 1);

        expandVocabulary = preferences.getInt("kana_learning_detailed_expand_vocabulary", 1);
        romajiWordExamples = preferences.getInt("kana_learning_detailed_word_examples_romaji", 1);
        coloredKanjiJlpt = preferences.getInt("kana_learning_detailed_word_examples_jlpt_colored_kanji", 1);
        numberKanjiJlpt = preferences.getInt("kana_learning_detailed_word_examples_jlpt_number_kanji", 1);

        if (kanjiCache == null)
            kanjiCache = new Hashtable();
        if (wordCache == null)
            wordCache = new Hashtable();
    }
}
