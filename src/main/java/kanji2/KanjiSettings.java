/*
 * Holds the kanji module's display options as public static ints, plus two shared static caches,
 * and refreshes them from a named SharedPreferences store. loadSettings first runs a one-time
 * migration that forces the nanori display flag on, then reads every option key, and finally
 * recreates any cache that has been set to null. Until loadSettings runs, each field keeps its
 * initializer value. Each load overwrites in-memory changes with the stored value or that key's
 * default.
 */
package kanji2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

import app.prefs.AppPreferences;

/**
 * Abstract with only static members, so it is never instantiated and all state is global to the
 * process.
 */
public abstract class KanjiSettings {

    public static int optionDg = 1;
    public static int optionDh = 1;
    public static int optionDj = 1;
    public static int optionDk = 1;
    public static int optionDm = 1;

    public static int optionDon = 1;

    public static int optionDr = 1;

    public static int optionDs = 1;

    public static int optionDt = 1;

    public static int optionHwa = 1;

    public static int optionHwb = 1;

    public static int expandVocabulary = 1;
    public static int expandDictionary = 1;
    public static int expandBookRefs = 1;

    public static int expandImportantWords = 1;

    public static int drawingStrokes = 1;
    public static int yomiKana = 1;

    /**
     * Defaults to 0, unlike most flags here, and loadSettings uses the same 0 fallback.
     */
    public static int yomiRomaji = 0;
    /**
     * Show only main readings
     */
    public static int mainReadingsOnly = 1;
    public static int displayNanori = 1;

    public static int displayRadicals = 1;

    /**
     * Defaults to 2 rather than 1, and loadSettings uses the same fallback of 2.
     */
    public static int radicalColor = 2;

    public static int foreignReadings = 1;

    public static int wordExamplesRomaji = 1;

    public static int jlptColoredKanji = 1;
    public static int jlptNumberKanji = 1;

    public static int bookReferencesArea = 1;

    public static int optionH = 1;

    public static int optionN = 1;

    public static int optionV = 1;

    public static int optionE = 1;

    public static int optionK = 1;

    public static int optionL = 1;

    public static int optionO = 1;
    public static int optionDb = 1;
    public static int optionDc = 1;

    public static int optionDf = 1;

    /**
     * Raw Hashtable shared through the static field; loadSettings never clears it, so entries
     * persist across reloads, and Hashtable rejects null keys and values.
     */
    public static Hashtable kanjiCache = new Hashtable();

    public static Hashtable wordCache = new Hashtable();

    public static void loadSettings(Context c) {

        SharedPreferences prefs = AppPreferences.getPreferences(c, "kanji_module_prefs");
        // Must run before display_nanori is read. Example: stored 0 with no migration flag, so the
        // migration writes 1 and displayNanori becomes 1. On the next load the flag is true, so a
        // user's later 0 is kept.
        migrateNanoriDefault(prefs);

        // Each fallback equals the field's initializer, so a missing key resets the field to that
        // default rather than keeping an in-memory change.
        expandVocabulary = prefs.getInt("kanji_learning_detailed_expand_vocabulary", 1);
        expandDictionary = prefs.getInt("kanji_learning_detailed_expand_dictionary", 1);
        expandBookRefs = prefs.getInt("kanji_learning_detailed_expand_book_refs", 1);
        expandImportantWords = prefs.getInt("kanji_learning_detailed_expand_important_words", 1);

        drawingStrokes = prefs.getInt("kanji_options_drawing_strokes", 1);
        yomiKana = prefs.getInt("kanji_options_yomi_kana", 1);

        yomiRomaji = prefs.getInt("kanji_options_yomi_romaji", 0);
        mainReadingsOnly = prefs.getInt("kanji_learning_detailed_main_readings_only", 1);
        displayNanori = prefs.getInt("kanji_learning_detailed_display_nanori", 1);
        foreignReadings = prefs.getInt("kanji_learning_detailed_foreign_readings", 1);

        displayRadicals = prefs.getInt("kanji_learning_detailed_display_radicals", 1);
        radicalColor = prefs.getInt("kanji_learning_radical_color", 2);

        wordExamplesRomaji = prefs.getInt("kanji_options_word_examples_romaji", 1);
        jlptColoredKanji = prefs.getInt("kanji_learning_detailed_word_examples_jlpt_colored_kanji", 1);
        jlptNumberKanji = prefs.getInt("kanji_learning_detailed_word_examples_jlpt_number_kanji", 1);

        bookReferencesArea = prefs.getInt("kanji_book_references_area", 1);

        optionH = prefs.getInt("kanji_options_h", 1);
        optionN = prefs.getInt("kanji_options_n", 1);
        optionV = prefs.getInt("kanji_options_v", 1);
        optionE = prefs.getInt("kanji_options_e", 1);
        optionK = prefs.getInt("kanji_options_k", 1);
        optionL = prefs.getInt("kanji_options_l", 1);
        optionO = prefs.getInt("kanji_options_o", 1);

        optionDb = prefs.getInt("kanji_options_db", 1);
        optionDc = prefs.getInt("kanji_options_dc", 1);
        optionDf = prefs.getInt("kanji_options_df", 1);
        optionDg = prefs.getInt("kanji_options_dg", 1);
        optionDh = prefs.getInt("kanji_options_dh", 1);
        optionDj = prefs.getInt("kanji_options_dj", 1);
        optionDk = prefs.getInt("kanji_options_dk", 1);
        optionDm = prefs.getInt("kanji_options_dm", 1);
        optionDon = prefs.getInt("kanji_options_don", 1);
        optionDr = prefs.getInt("kanji_options_dr", 1);
        optionDs = prefs.getInt("kanji_options_ds", 1);
        optionDt = prefs.getInt("kanji_options_dt", 1);
        optionHwa = prefs.getInt("kanji_options_hwa", 1);
        optionHwb = prefs.getInt("kanji_options_hwb", 1);

        // Only replaces a cache that was nulled elsewhere; an existing cache and its contents are
        // left as they are.
        if (kanjiCache == null) kanjiCache = new Hashtable();
        if (wordCache == null) wordCache = new Hashtable();

    }

    /**
     * Idempotent through the done flag: the forced value and the flag are written in one editor,
     * so they are applied together, and apply makes them visible to later reads on the same
     * preferences object at once.
     */
    public static void migrateNanoriDefault(SharedPreferences prefs) {
        if (prefs.getBoolean("kanji_learning_detailed_nanori_default_migration_done", false)) return;
        prefs.edit()
                .putInt("kanji_learning_detailed_display_nanori", 1)
                .putBoolean("kanji_learning_detailed_nanori_default_migration_done", true)
                .apply();
    }

}
