/*
 * Item adapter for particles that reads the language preference once at construction and opens the
 * "particles_module_prefs" preferences. Later language changes are not seen by an existing
 * instance.
 */
package particles;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;

import java.util.List;

public class ParticlesModule extends ItemAdapter {

    public final SharedPreferences prefs;
    public final String language;

    public ParticlesModule(List pItems, Context ctx) {
        super(pItems);
        language = AppPreferences.getLanguage(ctx);
        this.prefs = AppPreferences.getPreferences(ctx, "particles_module_prefs");
    }
}
