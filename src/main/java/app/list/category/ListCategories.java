package app.list.category;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import app.deck.DeckType;
import app.deck.ListOption;
import app.lists.model.ListEntry;
import app.lists.model.ListMode;
import app.prefs.AppPreferences;

/**
 * Declares the available category lists and maps each category key to its runtime
 * list configuration.
 * <p>
 * Most categories use {@link DeckType#GENERAL}. The personal list uses
 * {@link DeckType#PERSONAL} and the JA Audiobook list attaches an origin
 * application package.
 * </p>
 */
public class ListCategories {

    /**
     * Builds the standard shared-list configuration used by most ready-made categories.
     * <p>
     * The helper applies the common visibility and status filtering rules, then wraps
     * everything into a {@link ListEntry}.
     * Only the variable parts differ between categories: identifier, title, group
     * name, ordering, and optional origin package.
     * </p>
     *
     * @param key technical category id
     * @param titleResId display title for the category
     * @param groupName group name stored in the {@code groupe} column
     * @param orderBy SQL order clause
     * @param originPackage optional external package linked to the category
     * @param mode active list mode controlling visibility filtering
     * @return configured list definition for a shared category
     */
    public final ListEntry createListEntry(String key, int titleResId, String groupName,
                                           String orderBy, String originPackage, ListMode mode) {
        // Example: group "JLPT" outside management mode gives "groupe = 'JLPT' AND categorie =
        // 'general' AND visible = 1 AND etat IN (1,2,5)". In MANAGE_LISTS mode the visible filter
        // is dropped and the list is "(1)".
        String queryString = "groupe = '" + groupName + "' AND categorie = 'general'"
                + this.getVisibleClause(mode) + " AND etat IN (" + getGeneralEtatClause(mode) + ")";
        return new ListEntry(key, titleResId, DeckType.GENERAL, queryString, orderBy, originPackage);
    }

    /**
     * Context and mode are not used. The keys added here must match the keys that getList
     * resolves.
     */
    public List getCategories(Context context, ListMode mode) {
        List items = new ArrayList<>();

        items.add(new ListOption("personal", R.string.my_personal_lists, DeckType.PERSONAL));
        items.add(new ListOption("jlpt", R.string.listmanager2026_category_jlpt, DeckType.GENERAL));
        items.add(new ListOption("jouyou", R.string.listmanager2026_category_jouyou, DeckType.GENERAL));
        items.add(new ListOption("kentei", R.string.listmanager2026_category_kentei, DeckType.GENERAL));
        items.add(new ListOption("audiobook", R.string.listmanager2026_category_audiobook, DeckType.GENERAL));
        items.add(new ListOption("misc", R.string.misc, DeckType.GENERAL));

        return items;
    }

    /**
     * The result is placed inside an IN (...) list, so it must stay a comma-separated list of
     * literals. Management mode keeps state 1 only.
     */
    public final String getGeneralEtatClause(ListMode mode) {
        return mode == ListMode.MANAGE_LISTS
                ? String.valueOf(1)
                : "1,2,5";
    }

    /**
     * This matches the general clause except that state 5 is never included for personal lists.
     */
    public final String getPersonalEtatClause(ListMode mode) {
        return mode == ListMode.MANAGE_LISTS
                ? String.valueOf(1)
                : "1,2";
    }

    /**
     * Returns null for any key it does not recognise, so callers must handle a missing category.
     */
    @Nullable
    public ListEntry getList(String key, Context context, ListMode mode) {
        String name_column = this.getNameColumn(context);

        if ("personal".equals(key)) {
            String queryString = "categorie = 'private'" + this.getVisibleClause(mode)
                    + " AND etat IN (" + getPersonalEtatClause(mode) + ")";

            return new ListEntry(
                    key,
                    R.string.my_personal_lists,
                    DeckType.PERSONAL,
                    queryString,
                    "etat ASC, " + name_column + " ASC"
            );
        }

        else if ("jlpt".equals(key)) {
            return this.createListEntry(key, R.string.listmanager2026_category_jlpt, "JLPT",
                    "etat ASC, ordre ASC", null, mode);
        }

        else if ("jouyou".equals(key)) {
            return this.createListEntry(key, R.string.listmanager2026_category_jouyou, "Jouyou",
                    "etat ASC, ordre ASC", null, mode);
        }

        else if ("kentei".equals(key)) {
            return this.createListEntry(key, R.string.listmanager2026_category_kentei, "Kentei",
                    "etat ASC, ordre ASC", null, mode);
        }

        else if ("audiobook".equals(key)) {
            // Only this category carries an origin package. Like misc, it sorts by the localized
            // name column rather than by ordre.
            return this.createListEntry(key, R.string.listmanager2026_category_audiobook, "JA Audiobook",
                    "etat ASC, " + name_column + " ASC", "com.dorrevio.android.japaneseaudiobook", mode);
        }

        else if ("misc".equals(key)) {
            return this.createListEntry(key, R.string.misc, "Misc",
                    "etat ASC, " + name_column + " ASC", null, mode);
        }

        return null;
    }

    /**
     * The leading space is required because the result is appended directly after the previous
     * condition. An empty string means hidden rows are included.
     */
    public final String getVisibleClause(ListMode mode) {
        return mode == ListMode.MANAGE_LISTS ? "" : " AND visible = 1";
    }

    public final String getNameColumn(Context context) {
        // Any language other than "fr" falls back to the English name column.
        return AppPreferences.getLanguage(context).equals("fr") ? "nom_fr" : "nom_en";
    }
}
