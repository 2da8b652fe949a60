/*
 * Holds the dialogue list's sort column and direction in static fields shared by the whole
 * process, and loads them from or saves them to one preferences store under two keys.
 */
package dialogues2;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.AppPreferences;

public abstract class SortPreferences {
    public static String sortColumn = "theme_en";
    public static String sortDirection = "ASC";

    public static void loadSortPreferences(Context context) {
        SharedPreferences sharedPreferences = AppPreferences.getPreferences(context, "dialogues_module_prefs");
        // Missing keys fall back to the same defaults the fields start with, so a first load
        // leaves them unchanged.
        sortColumn = sharedPreferences.getString("dialogues_sort_column", "theme_en");
        sortDirection = sharedPreferences.getString("dialogues_sort_direction", "ASC");
    }

    public static void saveSortPreferences(Context context) {
        SharedPreferences sharedPreferences = AppPreferences.getPreferences(context, "dialogues_module_prefs");
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("dialogues_sort_column", sortColumn);
        editor.putString("dialogues_sort_direction", sortDirection);
        editor.apply();
    }
}
