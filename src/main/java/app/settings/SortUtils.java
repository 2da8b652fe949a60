/*
 * Turns a list of kanji ids into the order chosen by the shared static sort settings. It asks the
 * radicals database for a cursor over those ids and reads the ids back in cursor order.
 * queryOrderedCursor builds the order string from sortColumn, sortDirection and the app language.
 * loadSortedIds consumes that cursor and rewrites the caller's list in place. The static fields
 * can be read or changed by any caller between calls, so the result depends on what sortColumn and
 * sortDirection hold when loadSortedIds runs.
 */
package app.settings;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Hashtable;

import app.database.RadicalsDbAdapter;

import app.prefs.AppPreferences;

public abstract class SortUtils {

    public static int levelFilter = 1;
    public static int kanjiLevel = 1;
    /**
     * Values that queryOrderedCursor acts on are "strokes", "trad", "num", "freq_group", "0" and
     * "1"; any other value leaves the rows in the order of the cursor passed in.
     */
    public static String sortColumn = "strokes";
    /**
     * Appended verbatim after the column name when the order string is built, and passed on its
     * own for the progress ordering.
     */
    public static String sortDirection = "ASC";
    public static boolean showRomaji = true;
    public static boolean showKana = true;
    public static boolean showTrad = true;
    public static boolean showFreq = true;
    public static boolean showNum = true;
    public static boolean showStrokes = true;
    public static boolean showMeaning = true;
    public static boolean showExamples = true;
    public static boolean showTags = true;
    public static boolean showNotes = true;
    public static ArrayList selectedIds = new ArrayList();
    public static Hashtable cachedRows = new Hashtable();
    public static Hashtable cachedCounts = new Hashtable();
    public static ArrayList cachedKeys = new ArrayList();

    /**
     * Returns the same list object it was given, now holding the ids in cursor order. If the query
     * yields null, the list comes back unchanged.
     */
    public static ArrayList loadSortedIds(ArrayList matrixIds, Cursor kanjiCursor, RadicalsDbAdapter database, Context context) {
        Cursor cursor = queryOrderedCursor(matrixIds, kanjiCursor, database, context);
        if (cursor != null) {
            // The list is cleared only once a cursor exists, so a null result never loses the
            // original ids.
            matrixIds.clear();
            // Rewinds to before the first row because the cursor may be the caller's kanjiCursor
            // at an unknown position; without this, the loop could start partway through and drop
            // rows.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                // Each _ID is read as a long and narrowed to int to match the Integer values the
                // query step expects in matrixIds.
                matrixIds.add((int) cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID)));
            }
            // When no sort branch matched, the cursor is the caller's own kanjiCursor and is left
            // open for them. Only a cursor created by the query is closed here.
            if (cursor != kanjiCursor) {
                cursor.close();
            }
        }
        return matrixIds;
    }


    /**
     * Returns kanjiCursor itself when sortColumn matches no known key, otherwise a new cursor from
     * the database. Every element of matrixIds must be an Integer, since each is cast to Integer
     * to build the id list.
     */
    public static Cursor queryOrderedCursor(ArrayList matrixIds, Cursor kanjiCursor, RadicalsDbAdapter database, Context context)
    {
        Cursor cursor = kanjiCursor;
        ArrayList kanjis = new ArrayList();
        ArrayList kanjiIds = new ArrayList();
        // The language decides which columns break ties after the main sort column.
        String language_string = AppPreferences.getLanguage(context);
        for(int i = 0; i < matrixIds.size(); i++){
            kanjis.add(((Integer) matrixIds.get(i)).longValue());
            kanjiIds.add(String.valueOf(matrixIds.get(i)));
        }
        // Query ordered by sort column, direction, and language.
        if(SortUtils.sortColumn.equals("strokes")) {
            if(language_string.equals("fr")) {
                // For example, sortColumn strokes, sortDirection DESC and language fr pass
                // "strokes DESC,fr ASC,en ASC". Rows with equal stroke counts then fall back to
                // the fr column, then to en.
                cursor = database.queryByIdsOrdered(kanjis, SortUtils.sortColumn + " " + SortUtils.sortDirection + ",fr ASC,en ASC");
            }
            else if(language_string.equals("en")) {
                cursor = database.queryByIdsOrdered(kanjis, SortUtils.sortColumn + " " + SortUtils.sortDirection + ",en ASC");
            }
            else {
                // Any language other than fr or en breaks ties on trad, then en.
                cursor = database.queryByIdsOrdered(kanjis, SortUtils.sortColumn + " " + SortUtils.sortDirection + ",trad ASC,en ASC");			}

        }
        else if(SortUtils.sortColumn.equals("trad")) {
            if(language_string.equals("fr")) {
                // Sorting by trad actually sorts on the current language's column in
                // sortDirection. Only the final case sorts on trad and then en, both in
                // sortDirection.
                cursor = database.queryByIdsOrdered(kanjis, "fr" + " " + SortUtils.sortDirection);
            }
            else if(language_string.equals("en")) {
                cursor = database.queryByIdsOrdered(kanjis, "en" + " " + SortUtils.sortDirection);
            }
            else {
                cursor = database.queryByIdsOrdered(kanjis, "trad" + " " + SortUtils.sortDirection + ", en " + SortUtils.sortDirection);
            }
        }
        else if(SortUtils.sortColumn.equals("num")) {
            if(language_string.equals("fr")) {
                cursor = database.queryByIdsOrdered(kanjis, SortUtils.sortColumn + " " + SortUtils.sortDirection + ", fr ASC,en ASC");
            }
            else if(language_string.equals("en")) {
                cursor = database.queryByIdsOrdered(kanjis, SortUtils.sortColumn + " " + SortUtils.sortDirection + ", en ASC");
            }
            else {
                cursor = database.queryByIdsOrdered(kanjis, SortUtils.sortColumn + " " + SortUtils.sortDirection + ", trad ASC, en ASC");
            }
        }
        else if(SortUtils.sortColumn.equals("freq_group")) {
            if(language_string.equals("fr")) {
                cursor = database.queryByIdsOrdered(kanjis, SortUtils.sortColumn + " " + SortUtils.sortDirection + ", fr ASC,en ASC");
            }
            else if(language_string.equals("en")) {
                cursor = database.queryByIdsOrdered(kanjis, SortUtils.sortColumn + " " + SortUtils.sortDirection + ", en ASC");
            }
            else {
                cursor = database.queryByIdsOrdered(kanjis, SortUtils.sortColumn + " " + SortUtils.sortDirection + ", trad ASC, en ASC");
            }
        }
        // Numeric sort keys select a progress ordering.
        else if(SortUtils.sortColumn.equals(String.valueOf(0)) ||
                SortUtils.sortColumn.equals(String.valueOf(1))) {
            // A sortColumn of "0" or "1" is parsed to that int and passed as the progress mode.
            // sortDirection goes as a separate argument rather than into an order string.
            cursor = database.queryWithProgress(kanjis, Integer.parseInt(SortUtils.sortColumn), SortUtils.sortDirection);
        }

        return cursor;

    }
}
