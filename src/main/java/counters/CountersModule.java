/*
 * Builds a list adapter for the counters module that keeps the language value from AppPreferences
 * in cacheDir and opens its own named preferences store.
 */
package counters;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;

public class CountersModule extends ItemAdapter {
    public final String cacheDir;
    public final SharedPreferences prefs;

    public CountersModule(List items, Context context) {
        super(items);
        this.cacheDir = AppPreferences.getLanguage(context);
        this.prefs = AppPreferences.getPreferences(context, "counters_module_prefs");
    }
}
