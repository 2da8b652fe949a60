/*
 * Describes the two word-list categories, personal and general, and builds the SQL where and order
 * clauses used to list them. ListMode.MANAGE_LISTS widens the query to include hidden lists and
 * narrows the accepted etat codes to 1. The name sort column follows the app language.
 */
package app.lists2;

import android.content.Context;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import app.deck.DeckType;
import app.deck.ListOption;
import app.lists.model.ListEntry;
import app.lists.model.ListMode;
import app.prefs.AppPreferences;

public class WordListProvider {

    /**
     * Returns the same two options, personal first, for every mode.
     */
    public List getListOptions(Context context, ListMode mode) {
        List listOptions = new ArrayList();
        listOptions.add(new ListOption("personal", R.string.my_personal_lists, DeckType.PERSONAL));
        listOptions.add(new ListOption("general", R.string.general, DeckType.GENERAL));
        return listOptions;
    }

    /**
     * In manage mode only etat 1 is accepted; otherwise etat 1, 2 and 5.
     */
    public final String getGeneralStates(ListMode mode) {
        if (mode == ListMode.MANAGE_LISTS) {
            return String.valueOf(1);
        }
        return "1,2,5";
    }

    /**
     * In manage mode only etat 1 is accepted; otherwise etat 1 and 2.
     */
    public final String getPersonalStates(ListMode mode) {
        if (mode == ListMode.MANAGE_LISTS) {
            return String.valueOf(1);
        }
        return "1,2";
    }

    /**
     * Example: personal, not manage mode, English gives where "categorie = 'private' AND visible =
     * 1 AND etat IN (1,2)" and order "etat ASC, nom_en ASC". Any other category returns null.
     */
    public ListEntry buildQuery(String category, Context context, ListMode mode) {
        String nameColumn = this.getNameColumn(context);

        if ("personal".equals(category)) {
            String where = "categorie = 'private'" + this.getVisibilityClause(mode) + " AND etat IN (" + this.getPersonalStates(mode) + ")";
            String order = "etat ASC, " + nameColumn + " ASC";
            return new ListEntry(category, R.string.my_personal_lists, DeckType.PERSONAL, where, order);
        }
        if ("general".equals(category)) {
            String where = "categorie = 'general'" + this.getVisibilityClause(mode) + " AND etat IN (" + this.getGeneralStates(mode) + ")";
            // General lists sort by their stored ordre column, so the language name column only
            // affects personal lists.
            String order = "etat ASC, ordre ASC";
            return new ListEntry(category, R.string.general, DeckType.GENERAL, where, order);
        }

        return null;
    }

    public final String getVisibilityClause(ListMode mode) {
        if (mode == ListMode.MANAGE_LISTS) {
            return "";
        }
        // The leading space and AND let this piece be appended directly after the first condition.
        return " AND visible = 1";
    }

    public final String getNameColumn(Context context) {
        // Only "fr" selects nom_fr; every other language sorts by nom_en.
        if (AppPreferences.getLanguage(context).equals("fr")) {
            return "nom_fr";
        }
        return "nom_en";
    }

}
