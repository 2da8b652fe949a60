/*
 * Item adapter for the grammar list that opens the grammar_module_prefs preferences through the
 * listener's context when constructed. It keeps the listener so rows can report an action by item
 * id and position. Its fast-scroll bubble text is always empty.
 */
package grammar.module;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.prefs.AppPreferences;
import eu.davidea.flexibleadapter.FlexibleAdapter;

public class GrammarListAdapter extends app.common.ItemAdapter {

    public final SharedPreferences grammarPrefs;
    public ItemActionListener itemActionListener;

    public GrammarListAdapter(List items, final ItemActionListener itemActionListener) {
        super(items);
        grammarPrefs = AppPreferences.getPreferences(itemActionListener.getContext(), "grammar_module_prefs");
        this.itemActionListener = itemActionListener;
    }

    @Override
    public String onCreateBubbleText(int position) {
        return "";
    }

    public ItemActionListener getItemActionListener() {
        return itemActionListener;
    }

    public interface ItemActionListener {
        void onItemAction(long itemId, int position);

        Context getContext();
    }
}
