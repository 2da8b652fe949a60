/*
 * Item adapter for the kanji module that also holds a language-based user id, a shared-preferences
 * store named for the module, and a list action listener.
 */
package app.kanji6;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.ItemAdapter;
import app.prefs.AppPreferences;
import kanji.lists.KanjiListSelectorItem;

import java.util.List;

public class KanjiModuleAdapter extends ItemAdapter {

    final public String userId;
    final public SharedPreferences prefs;
    /**
     * Not final, so the listener can be replaced after construction.
     */
    public KanjiListSelectorItem.KanjiListActionListener listener;

    public KanjiModuleAdapter(List items, Context context, KanjiListSelectorItem.KanjiListActionListener listListener) {
        super(items);

        userId = AppPreferences.getLanguage(context);
        prefs = AppPreferences.getPreferences(context, "kanji_module_prefs");
        this.listener = listListener;
    }
}
