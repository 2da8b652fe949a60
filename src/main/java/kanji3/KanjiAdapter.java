/*
 * Adapter over a list of items that keeps a holder supplying a Context, loads the kanji module
 * preferences through it and opens the application preferences during construction.
 */
package kanji3;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import app.prefs3.AppPrefs;

import java.util.List;

public class KanjiAdapter extends ItemAdapter
{
    // Context
    public ContextHolder holder;

    // Prefs
    public final SharedPreferences prefs;

    @Override
    public String onCreateBubbleText(int position)
    {
        // No bubble text is given for any position.
        return null;
    }

    public KanjiAdapter(List items, ContextHolder holder)
    {
        super(items, null, true);
        this.holder = holder;
        this.prefs = AppPreferences.getPreferences(holder.getContext(), "kanji_module_prefs");
        AppPrefs.openApplicationPrefs(holder.getContext());
    }

    public interface ContextHolder
    {
        Context getContext();
    }
}
