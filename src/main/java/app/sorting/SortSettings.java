/*
 * Holds static, process-wide sort and display settings for kana lists, and re-orders a list of ids
 * to match them. loadSortedIds gets a cursor from querySortedCursor and refills the caller's list
 * in that cursor's order. querySortedCursor picks a DAO query from sortColumn. "_id" or "romaji"
 * sort by that column, and "0" or "1" use the competence query. Any other value returns the
 * passed-in cursor unchanged.
 */
package app.sorting;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Hashtable;

import app.database.KanaDao;

public abstract class SortSettings {
    // Settings
    public static int sortMode = 1;
    public static int sortOrder = 1;
    public static String sortColumn = "_id";
    public static String sortDirection = "ASC";
    public static boolean showReadings = true;
    public static boolean showMeanings = true;
    public static boolean showStrokes = true;
    public static boolean showComponents = true;
    public static boolean showGrade = true;
    public static boolean showJlpt = true;
    public static boolean showFrequency = true;
    public static boolean showRadicals = true;
    public static boolean showTags = true;
    public static boolean showNotes = true;
    public static ArrayList selectedIds = new ArrayList();
    public static Hashtable cacheById = new Hashtable();
    public static Hashtable cacheByKey = new Hashtable();
    public static ArrayList pendingIds = new ArrayList();

    // Function to sort id list after user chooses sort parameters
    public static ArrayList loadSortedIds(ArrayList list, Cursor cursor, KanaDao kanaDao) {
        Cursor sortedCursor = querySortedCursor(list, cursor, kanaDao);
        if (sortedCursor != null) {
            // The list is cleared in place, so the caller's own reference sees the new order. Each
            // _id is read as a long and narrowed to int, which matches the Integer elements that
            // querySortedCursor casts.
            list.clear();
            sortedCursor.moveToPosition(-1);
            while (sortedCursor.moveToNext()) {
                list.add((int) sortedCursor.getLong(sortedCursor.getColumnIndexOrThrow("_id")));
            }
            // The cursor passed in belongs to the caller, so only a cursor created by the query is
            // closed here.
            if (sortedCursor != cursor) {
                sortedCursor.close();
            }
        }
        return list;
    }

    // Function to return cursor of kanas from id list, sorted by current settings
    public static Cursor querySortedCursor(ArrayList list, Cursor cursor, KanaDao kanaDao) {
        ArrayList<Long> longList = new ArrayList<>();
        ArrayList<String> argumentList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // Every element of list must be an Integer, or the cast throws ClassCastException.
            longList.add(((Integer) list.get(i)).longValue());
            argumentList.add(String.valueOf((Integer) list.get(i)));
        }
        if (sortColumn.equals("_id") || sortColumn.equals("romaji")) {
            // Example: sortColumn "romaji" with sortDirection "DESC" produces the order clause
            // "romaji DESC".
            cursor = kanaDao.getKanasByIds(longList, sortColumn + " " + sortDirection);
        }
        else if (sortColumn.equals(String.valueOf(0)) || sortColumn.equals(String.valueOf(1))) {
            // Example: sortColumn "1" is parsed to competence type 1 and sent with the direction
            // string on its own.
            cursor = kanaDao.getKanasWithCompetence(longList, Integer.parseInt(sortColumn), sortDirection);
        }
        return cursor;
    }
}
