/*
 * Item adapter for phrase lists. At construction it reads the app language and the
 * "dorbeno_module_prefs" preferences from the context, then keeps them, with the selection
 * listener, in fields for later use.
 */
package app.phrasemodule;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;

import java.util.List;

import phraselists.PhraseListItem;

public class PhrasesModule extends ItemAdapter
{
    public PhraseListItem.PhrasesSelectionListener listener;
    public final String dataPath;
    public final SharedPreferences prefs;

    public PhrasesModule(List items, Context context, PhraseListItem.PhrasesSelectionListener listener) {
        super(items);
        dataPath = AppPreferences.getLanguage(context);
        this.prefs = AppPreferences.getPreferences(context, "dorbeno_module_prefs");
        this.listener = listener;
    }
}
