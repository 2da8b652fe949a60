/*
 * Holds kanji display settings and two lookup caches as static state shared by the whole process.
 * loadPreferences overwrites the settings from the "kanji_module_prefs" store, so until it runs,
 * readers see the field initialisers.
 */
package app.kanjisettings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Hashtable;

import app.prefs.AppPreferences;

public abstract class KanjiPrefs {

    // values from preferences
    public static int radicalColor = 4;
    public static int kanaDisplay = 1;
    public static int romajiDisplay = 1;
    public static int srsDisplay = 1;

    /**
     * These are raw Hashtables with no size limit, and loadPreferences recreates them only when
     * they are null, so existing entries survive a reload.
     */
    public static Hashtable radicalCache = new Hashtable();
    public static Hashtable readingCache = new Hashtable();

    public static void loadPreferences(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "kanji_module_prefs");
        radicalColor = prefs.getInt("kanji_learning_radical_color", 2);
        kanaDisplay = prefs.getInt("kanji_learning_list_display_kana_readings", 1);
        romajiDisplay = prefs.getInt("kanji_learning_list_display_romaji_readings", 1);
        srsDisplay = prefs.getInt("kanji_learning_list_display_srs", 1);

        if (radicalCache == null) {
            radicalCache = new Hashtable();
        }
        if (readingCache == null) {
            readingCache = new Hashtable();
        }
    }
}
