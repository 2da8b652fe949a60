package app.tormelin;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;

import java.util.List;

import valteza.DorbenoListItem;

public class DorbenoModule extends ItemAdapter
{
    public DorbenoListItem.DorbenoSelectionListener listener;
    public final String dataPath;
    public final SharedPreferences prefs;

    /**
     * dataPath is read from the language setting once, here, and is final, so this adapter keeps
     * that language for its whole lifetime.
     */
    public DorbenoModule(List items, Context context, DorbenoListItem.DorbenoSelectionListener listener) {
        super(items);
        dataPath = AppPreferences.getLanguage(context);
        this.prefs = AppPreferences.getPreferences(context, "dorbeno_module_prefs");
        this.listener = listener;
    }
}
