package app.phraseadapter;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;


import app.phraseprefs.PhrasesPrefs;

import app.prefs.AppPreferences;
import app.common.ItemAdapter;

/**
 * The user language and the "dorbeno_module_prefs" preferences are read once, at construction,
 * so an existing adapter does not see later language changes. host must be non-null, because its
 * context is read three times in the constructor.
 */
public class PhraseAdapter extends ItemAdapter {
    // the host (PhraseHost) we are connecting to for callbacks
    public PhraseHost host;

    // The user language code
    public final String userLanguage;

    // The module preferences
    public final SharedPreferences prefs;

    /**
     * Adapter constructor, must pass in the host. Creates the module preferences.
     *
     * @param items the items for the adapter
     * @param host  the host context and callback
     */
    public PhraseAdapter(List items, PhraseHost host) {
        // call the super
        super(items);

        // save the callback host
        this.host = host;

        // loads user language
        userLanguage = AppPreferences.getLanguage(host.getContext());

        // inits module preferences
        prefs = AppPreferences.getPreferences(host.getContext(), "dorbeno_module_prefs");

        // phrases module initialisation
        PhrasesPrefs.initPrefs(host.getContext());
    }

    public PhraseHost getHost() {
        return host;
    }

    /**
     * Callback interface for the host to implement, to communicate with the adapter.
     */
    public interface PhraseHost {
        /**
         * Get the context
         *
         * @return the context
         */
        Context getContext();

        /**
         * Called with the id of a phrases item
         *
         * @param itemId the item id
         */
        void onItemSelected(long itemId);
    }

}
