/*
 * Builds the catalogue of vocabulary list choices and the SQL pieces that load each one. getLists
 * reads module flags from the "vocabulary_module_prefs" preferences to decide which ListOption ids
 * to offer. getListById maps each of those ids to a ListEntry whose WHERE clause and ORDER BY are
 * assembled from the helpers below. The ids in both methods must match for a chosen option to
 * resolve. Each clause combines a category test, a visibility test and an allowed-states list, and
 * the last two depend on ListMode.
 */
package app.wordlists;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.List;

import app.deck.DeckType;
import app.deck.ListOption;
import app.lists.model.ListEntry;
import app.lists.model.ListMode;
import app.prefs.AppPreferences;

/**
* WordListProvider - Fournisseur des listes de vocabulaire et de leurs requêtes BDD
* ============================================================================
*/
public class WordListProvider {

    // ========================================================================
    // Méthodes principales
    // ========================================================================

    /**
     * Retourne les listes disponibles, selon les modules installés.
     *
     */
    public List getLists(Context c, ListMode mode) {
        // Each flag counts only when stored as exactly 1; missing keys default to 0, so with no
        // flags set the medium, hard and JLPT entries are left out.
        SharedPreferences prefs = AppPreferences.getPreferences(c, "vocabulary_module_prefs");
        int jlpt_access = prefs.getInt("module_jlpt_access", 0);
        int module_medium = prefs.getInt("module_medium_installed", 0);
        int module_advanced = prefs.getInt("module_hard_installed", 0);

        // With any extra module installed, the base themed list takes the easy-level title;
        // module_medium=0 and module_advanced=1 give topic_lists_easy.
        int thematic_lists = (module_medium == 1 || module_advanced == 1) ? R.string.topic_lists_easy : R.string.topic_lists;

        // Insertion order is the returned order: personal, easy themes, then the optional medium,
        // hard and JLPT entries, then lessons and the three illustrated levels.
        List seul = new ArrayList<>();

        seul.add(new ListOption("personal", R.string.my_personal_lists, DeckType.PERSONAL));
        seul.add(new ListOption("theme_easy", thematic_lists, DeckType.GENERAL));

        if (module_medium == 1) {
            seul.add(new ListOption("theme_medium", R.string.topic_lists_medium, DeckType.GENERAL));
        }

        if (module_advanced == 1) {
            seul.add(new ListOption("theme_advanced", R.string.topic_lists_hard, DeckType.GENERAL));
        }

        if (jlpt_access == 1) {
            seul.add(new ListOption("jlpt", R.string.listmanager2026_category_jlpt, DeckType.GENERAL));
        }

        seul.add(new ListOption("lessons", R.string.lessons_lists, DeckType.GENERAL));
        seul.add(new ListOption("illustrated_easy", R.string.situations_illustrated_easy_list_title, DeckType.GENERAL));
        seul.add(new ListOption("illustrated_medium", R.string.situations_illustrated_medium_list_title, DeckType.GENERAL));
        seul.add(new ListOption("illustrated_hard", R.string.situations_illustrated_hard_list_title, DeckType.GENERAL));

        return seul;
    }

    /**
     * Retourne l'objet ListEntry correspondant à l'identifiant donné,
     * avec sa clause WHERE et son ordre de tri pour la requête BDD.
     *
     *
     * @param id         L'identifiant de la liste
     * @param c          Le contexte Android
     * @param mode       Le mode d'affichage des listes
     * @return l'objet ListEntry, ou null si l'identifiant est inconnu
     */
    public ListEntry getListById(String id, Context c, ListMode mode) {

        // Computed once and used as the secondary sort key for the lists that sort by state then
        // name.
        String nameColumn = getNameColumn(c);

        if ("personal".equals(id)) {
            // Personal lists test categorie 'private' instead of a groupe value; outside
            // MANAGE_LISTS this gives "categorie = 'private' AND visible = 1 AND etat IN (1,2,5)".
            String where = "categorie = 'private'" + getVisibilityClause(mode)
                    + " AND etat IN (" + getStateFilter(mode) + ")";
            String order = "etat ASC, " + nameColumn + " ASC";
            return new ListEntry(id, R.string.my_personal_lists, DeckType.PERSONAL, where, order);
        }
        if ("theme_easy".equals(id)) {
            // Uses the same title rule as getLists, checked here through hasExtraModules.
            int title = hasExtraModules(c) ? R.string.topic_lists_easy : R.string.topic_lists;
            return createQueryList(id, title, "thematique", "etat ASC, " + nameColumn + " ASC", getThemeStateFilter(mode), mode);
        }
        if ("theme_medium".equals(id)) {
            return createQueryList(id, R.string.topic_lists_medium, "thematique_moyen", "etat ASC, " + nameColumn + " ASC", getThemeStateFilter(mode), mode);
        }
        if ("theme_advanced".equals(id)) {
            return createQueryList(id, R.string.topic_lists_hard, "thematique_difficile", "etat ASC, " + nameColumn + " ASC", getThemeStateFilter(mode), mode);
        }
        if ("jlpt".equals(id)) {
            // JLPT and lessons sort by the ordre column alone instead of by state then name.
            return createQueryList(id, R.string.listmanager2026_category_jlpt, "jlpt", "ordre ASC", getThemeStateFilter(mode), mode);
        }
        if ("lessons".equals(id)) {
            return createQueryList(id, R.string.lessons_lists, "lecons", "ordre ASC", getThemeStateFilter(mode), mode);
        }
        if ("illustrated_easy".equals(id)) {
            // The three illustrated lists use the narrower illustrated state filter.
            return createQueryList(id, R.string.situations_illustrated_easy_list_title, "situations_illustrees_facile", "etat ASC, " + nameColumn + " ASC", getIllustratedStateFilter(mode), mode);
        }
        if ("illustrated_medium".equals(id)) {
            return createQueryList(id, R.string.situations_illustrated_medium_list_title, "situations_illustrees_moyen", "etat ASC, " + nameColumn + " ASC", getIllustratedStateFilter(mode), mode);
        }
        if ("illustrated_hard".equals(id)) {
            return createQueryList(id, R.string.situations_illustrated_hard_list_title, "situations_illustrees_difficile", "etat ASC, " + nameColumn + " ASC", getIllustratedStateFilter(mode), mode);
        }

        // A null id also ends here, since each test calls equals on the constant rather than on
        // id.
        return null;
    }

    // ========================================================================
    // Constructeur interne : construit un ListEntry de façon uniforme
    // ========================================================================

    public final ListEntry createQueryList(String id, int titleRes,
                                      String table, String queryOrder,
                                      String stateFilter, ListMode mode) {
        // The table argument is placed between quotes as the groupe value; "jlpt" outside
        // MANAGE_LISTS gives "groupe = 'jlpt' AND categorie = 'general' AND visible = 1 AND etat
        // IN (1,2,5)".
        String where = "groupe = '" + table + "' AND categorie = 'general'"
                + getVisibilityClause(mode)
                + " AND etat IN (" + stateFilter + ")";
        return new ListEntry(id, titleRes, DeckType.GENERAL, where, queryOrder);
    }

    // ========================================================================
    // Filtre d'états selon le mode
    // mode = MANAGE_LISTS : uniquement l'état 1. Sinon : états 1, 2 et 5
    // (1 et 5 pour les situations illustrées)
    // ========================================================================

    public final String getStateFilter(ListMode mode) {

        // The result is placed as is inside IN (...), so it must stay a comma list of integers.
        if (mode == ListMode.MANAGE_LISTS) {
            return String.valueOf(1);
        }
        else {
            return "1,2,5";
        }
    }

    /**
     * Returns the same values as getStateFilter; the themed, JLPT and lesson lists call this one.
     */
    public final String getThemeStateFilter(ListMode mode) {

        if (mode == ListMode.MANAGE_LISTS) {
            return String.valueOf(1);
        }
        else {
            return "1,2,5";
        }
    }

    public final String getIllustratedStateFilter(ListMode mode) {

        if (mode == ListMode.MANAGE_LISTS) {
            return String.valueOf(1);
        }
        else {
            return "1,5";
        }
    }

    // ========================================================================
    // Clause de visibilité : hors gestion des listes, seules les listes visibles
    // ========================================================================

    public final String getVisibilityClause(ListMode mode) {

        // The non-empty clause starts with a space so it can be appended directly after the
        // preceding condition.
        if (mode == ListMode.MANAGE_LISTS) {
            return "";
        }
        else {
            return " AND visible = 1";
        }
    }

    // ========================================================================
    // Utilitaires de langue et de modules
    // ========================================================================

    public final String getNameColumn(Context c) {
        String lang = AppPreferences.getLanguage(c);
        // Any language other than "fr" falls back to the English column; lang must be non-null
        // because equals is called on it.
        return lang.equals("fr") ? "nom_fr" : "nom_en";
    }

    public final boolean hasExtraModules(Context c) {
        SharedPreferences prefs = AppPreferences.getPreferences(
                c, "vocabulary_module_prefs"
        );
        // True when either extra-module flag equals 1, the same test getLists applies inline for
        // the easy title.
        return prefs.getInt("module_medium_installed", 0) == 1
                || prefs.getInt("module_hard_installed", 0) == 1;
    }
}
