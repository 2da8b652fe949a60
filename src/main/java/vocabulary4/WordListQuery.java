/*
 * Keeps sort and display settings in static fields shared across the process, and reorders a list
 * of word ids by them. loadIds calls queryCursor, which turns sortColumn, sortDirection and the
 * app language into an ORDER BY string for KanjiDb, then refills the given list with the _id of
 * each row in cursor order. A sortColumn that matches no branch leaves the passed cursor as the
 * result.
 */
package vocabulary4;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Hashtable;

import app.database.KanjiDb;

import app.prefs.AppPreferences;

public abstract class WordListQuery
{
    // content settings
    public static int displayMode = 1;
    public static int displayOrder = 1;
    public static String sortColumn = "strokes";
    public static String sortDirection = "ASC";
    public static boolean showMeaning = true;
    public static boolean showReading = true;
    public static boolean showStrokes = true;
    public static boolean showJlpt = true;
    public static boolean showGrade = true;
    public static boolean showFrequency = true;
    public static boolean showRadicals = true;
    public static boolean showExamples = true;
    public static boolean showKanjiCount = true;
    public static boolean showAudio = true;
    public static ArrayList selectedIds = new ArrayList();
    public static Hashtable idCache = new Hashtable();
    public static Hashtable nameCache = new Hashtable();
    public static ArrayList resultIds = new ArrayList();

    /**
     * Mutates and returns the same list; if queryCursor yields null the list is left as it was.
     * Ids are narrowed from long to int.
     */
    public static ArrayList loadIds(ArrayList wordids, Cursor cursor, KanjiDb db, Context context)
    {
        Cursor cursor2 = queryCursor(wordids, cursor, db, context);

        if (cursor2 != null) {
            wordids.clear();

            // Rewinds before reading, since the passed cursor may come back unchanged and already
            // moved.
            cursor2.moveToPosition(-1);
            while (cursor2.moveToNext())
            {
                wordids.add((int)cursor2.getLong(cursor2.getColumnIndexOrThrow("_id")));
            }
            // Only a cursor created by queryCursor is closed; the caller's own cursor stays open.
            if (cursor2 != cursor) {
                cursor2.close();
            }
        }
        return wordids;
    }

    /**
     * Every element of data must be an Integer, or the cast throws. Example: sortColumn "strokes",
     * sortDirection "DESC", language "fr" gives "strokes DESC,translation_fr ASC,translation_en
     * ASC".
     */
    public static Cursor queryCursor(ArrayList data, Cursor cursor, KanjiDb db, Context context)
    {
        ArrayList wordids = new ArrayList();
        ArrayList localList1 = new ArrayList();

        for (int i = 0; i < data.size(); i++)
        {
            wordids.add(Long.valueOf(((Integer)data.get(i)).intValue()));
            localList1.add(String.valueOf(data.get(i)));
        }

        Cursor localCursor = cursor;
        String defaultLanguage = AppPreferences.getLanguage(context);
        String sortMultiple = "";
        if (sortColumn.equals("strokes"))
        {
            if(defaultLanguage.equals("fr")) {
                sortMultiple = sortColumn + " " + sortDirection + "," + "translation_fr" + " ASC," + "translation_en" + " ASC";
            } else if(defaultLanguage.equals("en")) {
                sortMultiple = sortColumn + " " + sortDirection + "," + "translation_en" + " ASC";
            } else {
                // Languages other than fr and en sort by translation_trad, with English as
                // tie-breaker.
                sortMultiple = sortColumn + " " + sortDirection + "," + "translation_trad" + " ASC," + "translation_en" + " ASC";
            }
            localCursor = db.fetchByIdsSorted(wordids, sortMultiple);

        } else if (sortColumn.equals("translation_trad"))
        {
            // Here sortColumn only names the translation sort; the real column is picked by
            // language, and the fallback applies sortDirection to both columns.
            if(defaultLanguage.equals("fr")) {
                sortMultiple = "translation_fr" + " "+ sortDirection ;
            } else if(defaultLanguage.equals("en")) {
                sortMultiple = "translation_en" + " "+ sortDirection;
            } else {
                sortMultiple = "translation_trad" + " "+ sortDirection + ", " + "translation_en" + " "+ sortDirection;
            }
            localCursor = db.fetchByIdsSorted(wordids, sortMultiple);
        }
        else if (sortColumn.equals("JLPT"))
        {
            if(defaultLanguage.equals("fr")) {
                sortMultiple = sortColumn + " " + sortDirection + ", " + "translation_fr" + " ASC," + "translation_en" + " ASC";
            } else if(defaultLanguage.equals("en")) {
                sortMultiple = sortColumn + " " + sortDirection + ", " + "translation_en" + " ASC";
            } else {
                sortMultiple = sortColumn + " " + sortDirection + ", " + "translation_trad" + " ASC, " + "translation_en" + " ASC";
            }
            localCursor = db.fetchByIdsSorted(wordids, sortMultiple);
        }
        else if (sortColumn.equals("grade")) {

            if(defaultLanguage.equals("fr")) {
                sortMultiple = sortColumn + " " + sortDirection + ", " + "translation_fr" + " ASC,"+ "translation_en" + " ASC";
            } else if(defaultLanguage.equals("en")) {
                sortMultiple = sortColumn + " " + sortDirection + ", " + "translation_en" + " ASC";
            } else {
                sortMultiple = sortColumn + " " + sortDirection + ", " + "translation_trad" + " ASC, " + "translation_en" + " ASC";
            }
            localCursor = db.fetchByIdsSorted(wordids, sortMultiple);

        } else if ((sortColumn.equals(String.valueOf(0))) || (sortColumn.equals(String.valueOf(1)))) {
            // A sortColumn of "0" or "1" is parsed and passed as an int to searchTrackedByIds
            // instead of building an ORDER BY string.
            localCursor = db.searchTrackedByIds(wordids, Integer.parseInt(sortColumn), sortDirection);
        }

        // Returns the passed cursor unchanged when sortColumn matches no branch.
        return localCursor;
    }
}
