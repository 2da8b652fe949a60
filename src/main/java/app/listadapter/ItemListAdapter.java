/*
 * List adapter that holds a context, a listener and the app language read from AppPreferences.
 */
package app.listadapter;

import android.content.Context;

import app.prefs.AppPreferences;

import java.util.List;
import app.common.ItemAdapter;

public class ItemListAdapter extends ItemAdapter {

    public Context context;
    public ItemListener listener;
    public final String language;

    public ItemListAdapter(List list, Context context, ItemListener listener) {
        super(list);
        // The language is read once here, so a later language change isn't seen by this adapter.
        this.language = AppPreferences.getLanguage(context);
        this.listener = listener;
        this.context = context;
    }

    public interface ItemListener { }

}
