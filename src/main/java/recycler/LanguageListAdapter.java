package recycler;

import android.content.Context;

import java.util.List;

import app.common.ItemAdapter;

import app.prefs.AppPreferences;

/**
 * Item adapter that keeps its context, the user's language and a callback.
 */
public class LanguageListAdapter extends ItemAdapter {

    /**
     * Context.
     */
    public Context context;

    /**
     * Language.
     */
    public final String language;

    /**
    * Callback for adapter.
    */
   public ListCallback listener;
   public interface ListCallback { }

    /**
     * Adapter constructor.
     *
     * @param items the list items
     */
    public LanguageListAdapter(List items, Context context, ListCallback listener) {
        super(items);

        // Set list attributes and adapter.
        language = AppPreferences.getLanguage(context);
        this.listener = listener;
        this.context = context;
    }
}
