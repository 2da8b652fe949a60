/*
 * Calls AppPreferences.getPreferences for "dorbeno_module_prefs" and discards the returned
 * preferences.
 */
package app.phraseprefs;

import android.content.Context;

import app.prefs.AppPreferences;

public abstract class PhrasesPrefs {
    
    public static void initPrefs(Context context) {
        AppPreferences.getPreferences(context, "dorbeno_module_prefs");
    }
    
}
