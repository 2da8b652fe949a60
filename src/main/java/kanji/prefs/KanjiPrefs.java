/*
 * Keeps the kanji list's display and sort settings in static fields loaded from
 * kanji_module_prefs, along with shared caches and a cancel flag. buildSortedCursor turns
 * sortColumn, sortDirection and the app language into an ORDER BY clause. It then asks KanjiDb to
 * search within idsCursor when a search string is given, or to fetch the given ids otherwise. The
 * cursor it builds depends on the sort fields that loadPreferences fills.
 */
package kanji.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.database.KanjiDb;
import app.display.UiUtils;
import app.kana.BooleanState;
import app.prefs.AppPreferences;

import java.util.ArrayList;
import java.util.Hashtable;

public abstract class KanjiPrefs {
    /**
     * currentMode holds one of these two values, switched by setListMode and setSearchMode.
     */
    public static int listMode = 1, searchMode = 2;
    public static int currentMode = listMode; //1:List, 2:Search
    public static String sortColumn = "strokes"; //_id, strokes, translation_trad, JLPT, grade, 0 or 1
    public static String sortDirection = "ASC"; //ASC, DESC
    /**
     * ignoreSort is neither loaded nor saved here; when true, buildSortedCursor takes the same
     * path as sorting by _id.
     */
    public static boolean ignoreSort = false;
    public static int displayMeaning = 1;
    public static int displayKanaReadings = 1;
    public static int displayRomajiReadings = 1;
    public static int displaySrs = 1;
    public static int displayRadicals = 1;
    public static int radicalColor = 2;
    /**
     * These caches are static, so they outlive any one screen; loadPreferences recreates them only
     * when null and keeps existing contents otherwise.
     */
    public static Hashtable kanjiCache = new Hashtable();
    public static Hashtable readingCache = new Hashtable();
    public static BooleanState cancelFlag = new BooleanState(Boolean.FALSE);

    public static void setListMode() {
        currentMode = listMode;
    }

    public static void setSearchMode() {
        currentMode = searchMode;
    }

    public static void loadPreferences(Context context) {
        SharedPreferences settings = AppPreferences.getPreferences(context, "kanji_module_prefs");
        // Loading always resets the mode to list, whatever mode was active before.
        currentMode = listMode;
        displayMeaning = settings.getInt("kanji_learning_list_display_meaning", 1);
        displayKanaReadings = settings.getInt("kanji_learning_list_display_kana_readings", 1);
        displayRomajiReadings = settings.getInt("kanji_learning_list_display_romaji_readings", 1);
        displaySrs = settings.getInt("kanji_learning_list_display_srs", 1);
        displayRadicals = settings.getInt("kanji_learning_list_display_radicals", 1);
        radicalColor = settings.getInt("kanji_learning_radical_color", 1);
        sortColumn = settings.getString("kanji_learning_sort_column", "strokes");
        sortDirection = settings.getString("kanji_learning_sort_direction", "ASC");

        //Initiate cache systems
        if (KanjiPrefs.kanjiCache == null) {
            KanjiPrefs.kanjiCache = new Hashtable();
        }

        if (KanjiPrefs.readingCache == null) {
            KanjiPrefs.readingCache = new Hashtable();
        }

        if (KanjiPrefs.cancelFlag == null) {
            KanjiPrefs.cancelFlag = new BooleanState(Boolean.FALSE);
        }
    }

    /**
     * intIds must hold Integer values. Each one is copied both into a long list for fetching by id
     * and into a string list used to build a custom order.
     */
    public static Cursor buildSortedCursor(ArrayList intIds, Cursor idsCursor, KanjiDb db, Context context, String search) {
        Cursor kanjiCursor = idsCursor, trackedCursor;
        String appLanguage, sqlQueryOrderBy;
        ArrayList longIds = new ArrayList();
        ArrayList stringIds = new ArrayList();

        appLanguage = AppPreferences.getLanguage(context);

        for (int j = 0; j < intIds.size(); j++) {
            longIds.add(((Integer) intIds.get(j)).longValue());
            stringIds.add(String.valueOf(intIds.get(j)));
        }

        // With _id sort or ignoreSort, a search orders rows by the id strings followed by each
        // searched character, through UiUtils.buildCaseOrderStrings on the kanji column; for
        // example, search "日本" appends "日" and "本". Without a search, the ids are ordered by
        // strokes.
        if (KanjiPrefs.sortColumn.equals("_id")
                || KanjiPrefs.ignoreSort) {
            if (search != null
                    && search.length() > 0) {
                //Order by the position of each searched character
                for (int j = 0; j < search.length(); j++) {
                    stringIds.add(Character.toString(search.charAt(j)));
                }
                String sort = UiUtils.buildCaseOrderStrings(stringIds, "kanji");
                kanjiCursor = db.search(
                        search,
                        idsCursor,
                        sort);
            } else {
                kanjiCursor = db.fetchByIdsSorted(
                        longIds,
                        "strokes ASC");
            }
        } else if (KanjiPrefs.sortColumn.equals("strokes")) {
            // Ties on strokes break by the app language's translation column, then English. For
            // "fr" with ASC the clause is "strokes ASC,translation_fr ASC,translation_en ASC";
            // languages other than fr and en fall back to translation_trad.
            if (appLanguage.equals("fr")) {
                sqlQueryOrderBy = KanjiPrefs.sortColumn + " " + KanjiPrefs.sortDirection + ",translation_fr ASC,translation_en ASC";
            } else if (appLanguage.equals("en")) {
                sqlQueryOrderBy = KanjiPrefs.sortColumn + " " + KanjiPrefs.sortDirection + ",translation_en ASC";
            } else {
                sqlQueryOrderBy = KanjiPrefs.sortColumn + " " + KanjiPrefs.sortDirection + ",translation_trad ASC,translation_en ASC";
            }

            //Fill with Cursor
            if (search != null
                    && search.length() > 0) {
                kanjiCursor = db.search(
                        search,
                        idsCursor,
                        sqlQueryOrderBy);
            } else {
                kanjiCursor = db.fetchByIdsSorted(
                        longIds,
                        sqlQueryOrderBy);
            }
        } else if (KanjiPrefs.sortColumn.equals("translation_trad")) {
            // Sorting by translation uses only the language's own column in sortDirection; only
            // the fallback adds translation_en as a tie-breaker, in the same direction.
            if (appLanguage.equals("fr")) {
                sqlQueryOrderBy = "translation_fr " + KanjiPrefs.sortDirection;
            } else if (appLanguage.equals("en")) {
                sqlQueryOrderBy = "translation_en " + KanjiPrefs.sortDirection;
            } else {
                sqlQueryOrderBy = "translation_trad " + KanjiPrefs.sortDirection + ", translation_en " + KanjiPrefs.sortDirection;
            }

            //Fill with Cursor
            if (search != null
                    && search.length() > 0) {
                kanjiCursor = db.search(
                        search,
                        idsCursor,
                        sqlQueryOrderBy);
            } else {
                kanjiCursor = db.fetchByIdsSorted(
                        longIds,
                        sqlQueryOrderBy);
            }
        } else if (KanjiPrefs.sortColumn.equals("JLPT")) {
            // JLPT and grade build the same clause as strokes, using sortColumn itself as the
            // first sort key.
            if (appLanguage.equals("fr")) {
                sqlQueryOrderBy = KanjiPrefs.sortColumn + " " + KanjiPrefs.sortDirection + ", translation_fr ASC,translation_en ASC";
            } else if (appLanguage.equals("en")) {
                sqlQueryOrderBy = KanjiPrefs.sortColumn + " " + KanjiPrefs.sortDirection + ", translation_en ASC";
            } else {
                sqlQueryOrderBy = KanjiPrefs.sortColumn + " " + KanjiPrefs.sortDirection + ", translation_trad ASC, translation_en ASC";
            }

            //Fill with Cursor
            if (search != null
                    && search.length() > 0) {
                kanjiCursor = db.search(
                        search,
                        idsCursor,
                        sqlQueryOrderBy);
            } else {
                kanjiCursor = db.fetchByIdsSorted(
                        longIds,
                        sqlQueryOrderBy);
            }
        } else if (KanjiPrefs.sortColumn.equals("grade")) {
            if (appLanguage.equals("fr")) {
                sqlQueryOrderBy = KanjiPrefs.sortColumn + " " + KanjiPrefs.sortDirection + ", translation_fr ASC,translation_en ASC";
            } else if (appLanguage.equals("en")) {
                sqlQueryOrderBy = KanjiPrefs.sortColumn + " " + KanjiPrefs.sortDirection + ", translation_en ASC";
            } else {
                sqlQueryOrderBy = KanjiPrefs.sortColumn + " " + KanjiPrefs.sortDirection + ", translation_trad ASC, translation_en ASC";
            }

            //Fill with Cursor
            if (search != null
                    && search.length() > 0) {
                kanjiCursor = db.search(
                        search,
                        idsCursor,
                        sqlQueryOrderBy);
            } else {
                kanjiCursor = db.fetchByIdsSorted(
                        longIds,
                        sqlQueryOrderBy);
            }
        } else if (KanjiPrefs.sortColumn.equals(String.valueOf(0)) || KanjiPrefs.sortColumn.equals(String.valueOf(1))) {
            //Get a fresh tracked cursor of this priority
            int priority = Integer.parseInt(KanjiPrefs.sortColumn);
            // For sortColumn "0" or "1", the value is parsed as a tracking priority. A search
            // ignores it and orders by strokes. Without a search, the tracked rows of that
            // priority are fetched for the ids in sortDirection.
            if (search != null
                    && search.length() > 0) {
                kanjiCursor = db.search(
                        search,
                        idsCursor,
                        "strokes ASC");
            } else {
                //Fetch by ids and priority
                trackedCursor = db.searchTrackedByIds(
                        longIds,
                        priority,
                        KanjiPrefs.sortDirection);
                kanjiCursor = trackedCursor;
            }
        }

        // Returns idsCursor itself when sortColumn matches no branch; otherwise it returns a new
        // cursor from the database.
        return kanjiCursor;
    }
}
