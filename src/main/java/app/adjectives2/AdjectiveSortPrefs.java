/*
 * Holds the adjective list's sort column and direction in shared static fields, fills them from
 * stored module preferences, and turns them into ORDER BY clause text. loadSortPrefs should run
 * before buildOrderClause, otherwise the defaults romaji ASC apply.
 */
package app.adjectives2;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.AppPreferences;

public abstract class AdjectiveSortPrefs {

    public static String sortColumn = "romaji";
    public static String sortDirection = "ASC";

    /**
     * Stored values outside the allowed sets fall back to the defaults, so only known words reach
     * the clause text.
     */
    public static void loadSortPrefs(Context context) {
        SharedPreferences mod_prefs = AppPreferences.getPreferences(context, "adjectives_module_prefs");

        sortColumn = mod_prefs.getString("adjectives_learning_sort_column", "romaji");
        sortDirection = mod_prefs.getString("adjectives_learning_sort_direction", "ASC");

        if (!isValidColumn(sortColumn)) {
            sortColumn = "romaji";
        }

        if (!isValidDirection(sortDirection)) {
            sortDirection = "ASC";
        }
    }

    /**
     * A tie-break on romaji, or on meaning when sorting by romaji, keeps equal rows in a fixed
     * order; e.g. meaning, DESC and language fr give "sens_fr DESC, romaji ASC".
     */
    public static String buildOrderClause(Context context) {
        String language = AppPreferences.getLanguage(context);
        String meaningColumn = language.equals("fr") ? "sens_fr" : "sens_en";

        if ("meaning".equals(sortColumn)) {
            return meaningColumn + " " + sortDirection + ", romaji ASC";
        }

        if ("jlpt".equals(sortColumn)) {
            return "jlpt " + sortDirection + ", romaji ASC";
        }

        if ("groupe".equals(sortColumn)) {
            return "groupe " + sortDirection + ", romaji ASC";
        }

        return "romaji " + sortDirection + ", " + meaningColumn + " ASC";
    }

    public static boolean isValidColumn(String column) {
        return "romaji".equals(column)
                || "meaning".equals(column)
                || "jlpt".equals(column)
                || "groupe".equals(column);
    }

    public static boolean isValidDirection(String direction) {
        return "ASC".equals(direction) || "DESC".equals(direction);
    }

}
