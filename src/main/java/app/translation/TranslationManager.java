package app.translation;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

import app.prefs.AppPreferences;

/**
 * Display settings of the phrases phrase rows, shared as static fields (1 shows, any other value
 * hides), with the phrases' SRS levels by phrase id. initialize reads the settings from
 * "dorbeno_module_prefs"; the level tables are filled by the list that loads the phrases.
 */
public abstract class TranslationManager {
    public static int showTranslation = 1;
    public static int showRomaji = 1;
    public static int showKanji = 1;
    public static int showSrs = 1;
    public static boolean showExpressionPill = true;
    public static boolean showComprehensionPill = true;

    // SRS levels by phrase id
    public static Hashtable expressionSrsLevels = new Hashtable();
    public static Hashtable comprehensionSrsLevels = new Hashtable();

    /**
     * Missing keys fall back to the field initializers' values. Existing level tables are kept.
     */
    public static void initialize(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "dorbeno_module_prefs");
        showTranslation = prefs.getInt("learning_display_source", 1);
        showRomaji = prefs.getInt("learning_display_romaji", 1);
        showKanji = prefs.getInt("learning_display_kanji", 1);
        showSrs = prefs.getInt("dorbeno_learning_display_srs", 1);
        showExpressionPill = prefs.getInt("dorbeno_learning_display_srs_expression", 1) == 1;
        showComprehensionPill = prefs.getInt("dorbeno_learning_display_srs_comprehension", 1) == 1;

        if (expressionSrsLevels == null) expressionSrsLevels = new Hashtable();
        if (comprehensionSrsLevels == null) comprehensionSrsLevels = new Hashtable();
    }
}
