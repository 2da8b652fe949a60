/*
 * Wraps the given list in an item adapter and, when built, records the app language, opens the
 * "radicals_module_prefs" preferences and loads the radicals display settings.
 */
package radicals.module;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.radicals.settings.RadicalsDisplaySettings;

import java.util.List;

public class RadicalsModuleConfig extends ItemAdapter {
    public final String dataPath;
    public final SharedPreferences prefs;
    /**
     * Readings and meanings both start shown.
     */
    public boolean showReadings = true;
    public boolean showMeanings = true;

    public RadicalsModuleConfig(List list, Context context) {
        super(list);
        dataPath = AppPreferences.getLanguage(context);
        prefs = AppPreferences.getPreferences(context, "radicals_module_prefs");
        RadicalsDisplaySettings.loadPreferences(context);
    }
}
