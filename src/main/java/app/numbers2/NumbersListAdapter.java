/*
 * Adapter for numbers learning items that supplies the fast-scroll bubble text. The app language
 * and the numbers module preferences are read once in the constructor.
 */
package app.numbers2;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import app.common.ItemAdapter;
import app.numbers.NumbersLearningItem;
import app.prefs.AppPreferences;

public class NumbersListAdapter extends ItemAdapter {

    public final String language;
    public final SharedPreferences preferences;

    /**
     * Language and preferences are captured here once, so later changes are not seen by this
     * adapter.
     */
    public NumbersListAdapter(List numbersList, Context context) {
        super(numbersList);
        this.language = AppPreferences.getLanguage(context);
        this.preferences = AppPreferences.getPreferences(context, "numbers_module_prefs");
    }

    @Override
    public String onCreateBubbleText(int position) {
        NumbersLearningItem item = (NumbersLearningItem) this.getItem(position);
        if ((item != null) && (item.getPhrase() != null)) {
            return String.valueOf(item.getPhrase().getValue());
        }
        return "";
    }
}
