/*
 * Holds the radicals list display options as process-wide static fields, each defaulting to 1 or
 * true. loadPreferences refreshes the integer options from the radicals module's stored
 * preferences. Two hashtables, keyed by kanji and by radical, are kept alongside and are recreated
 * only if they have been set to null.
 */
package app.radicals.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

import app.prefs.AppPreferences;

public abstract class RadicalsDisplaySettings {
    public static int displayMeaning = 1;
    public static int displayKana = 1;
    public static int displayRomaji = 1;
    public static int displayKangxi = 1;
    public static int displayFrequency = 1;
    public static int displaySrs = 1;
    public static boolean showExamples = true;
    public static boolean showStrokeOrder = true;
    public static Hashtable cacheByKanji = new Hashtable();
    public static Hashtable cacheByRadical = new Hashtable();

    /**
     * Reads six integer options and falls back to 1 for any missing key. showExamples and
     * showStrokeOrder are not loaded here and keep their current values.
     */
    public static void loadPreferences(Context context) {
        SharedPreferences p = AppPreferences.getPreferences(context, "radicals_module_prefs");
        displayMeaning = p.getInt("radicals_learning_list_display_meaning", 1);
        displayKana = p.getInt("radicals_learning_list_display_kana", 1);
        displayRomaji = p.getInt("radicals_learning_list_display_romaji", 1);
        displayKangxi = p.getInt("radicals_learning_list_display_kangxi", 1);
        displaySrs = p.getInt("radicals_learning_list_display_srs", 1);
        displayFrequency = p.getInt("radicals_learning_list_display_frequency", 1);
        if (cacheByKanji == null) {
            cacheByKanji = new Hashtable();
        }
        if (cacheByRadical == null) {
            cacheByRadical = new Hashtable();
        }
    }
}
