/*
 * Keeps static, shared list settings, visibility flags and caches, and uses the sort settings to
 * reorder a list of phrase ids. queryWordIdList calls queryCursor, which picks a PhraseDao query
 * from meaningColumn, sortDirection and the app language. queryWordIdList then copies each row's
 * "_id" back into the caller's list in query order.
 */
package vocabulary2;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Hashtable;

import app.database.PhraseDao;

import app.prefs.AppPreferences;

public abstract class VocabularyIdLoader {

    // static
    public static int queryLimit = 1;
    public static int queryOffset = 1;
    /**
     * Chooses the query in queryCursor: "meaning_trad", "romaji", "1" or "0"; any other value
     * skips querying.
     */
    public static String meaningColumn = "meaning_trad";
    /**
     * Appended after each column name in the ordering string, so it must be a direction such as
     * "ASC" or "DESC".
     */
    public static String sortDirection = "ASC";
    public static boolean showRecogToLearn = true;
    public static boolean showRecogToday = true;
    public static boolean showRecog3Days = true;
    public static boolean showRecog10Days = true;
    public static boolean showRecogMore10Days = true;
    public static boolean showWriteToLearn = true;
    public static boolean showWriteToday = true;
    public static boolean showWrite3Days = true;
    public static boolean showWrite10Days = true;
    public static boolean showWriteMore10Days = true;
    public static ArrayList wordIdList = new ArrayList<>();
    public static Hashtable idCache = new Hashtable<>();
    public static Hashtable rowCache = new Hashtable<>();
    public static ArrayList pendingIds = new ArrayList();

    /**
     * replaces the given ids with the "_id" values of the sorted query, when a cursor is available
     */
    public static ArrayList queryWordIdList(ArrayList ids, Cursor cursor, PhraseDao phraseDao, Context context) {
        Cursor myCursor = queryCursor(ids, cursor, phraseDao, context);
        // With a null cursor the list is returned unchanged. Otherwise the list is cleared and
        // refilled, and moveToPosition(-1) restarts at the first row even if the caller's cursor
        // was already moved.
        if(myCursor != null){
            ids.clear();
            myCursor.moveToPosition(-1);
            while (myCursor.moveToNext())
                ids.add((int) myCursor.getLong(myCursor.getColumnIndexOrThrow("_id")));
            // Only a cursor opened by queryCursor is closed; a cursor the caller passed in and got
            // back stays open for the caller.
            if (myCursor != cursor)
                myCursor.close();
        }
        return ids;
    }

    /**
     * queries the rows of the given ids sorted by the current column and direction;
     * returns the given cursor when no query applies
     */
    public static Cursor queryCursor(ArrayList ids, Cursor cursor, PhraseDao phraseDao, Context context) {
        ArrayList<Long> filteredIdList = new ArrayList<>();
        ArrayList<String> idList = new ArrayList<>();
        String language = AppPreferences.getLanguage(context);

        for (int i = 0; i < ids.size(); i++) {
            // Each element must be an Integer, since the cast unboxes it before it is widened to
            // Long for the DAO.
            filteredIdList.add(Long.valueOf((int) ids.get(i)));
            idList.add(String.valueOf(ids.get(i)));
        }

        if(meaningColumn.equals("meaning_trad")){
            // For "fr" or "en" the matching meaning column sorts alone; any other language sorts
            // by meaning_trad, then meaning_en. Example: sortDirection "DESC" with language "en"
            // gives "meaning_en DESC".
            cursor = phraseDao.getPhrasesByIds(filteredIdList,(language.equals("fr") ?
                    "meaning_fr " + sortDirection :
                    (language.equals("en") ? "meaning_en " + sortDirection : "meaning_trad " + sortDirection + ", meaning_en " + sortDirection)));
        } else if(meaningColumn.equals("romaji")){
            cursor = phraseDao.getPhrasesByIds(filteredIdList,"romaji " + sortDirection);
        } else if(meaningColumn.equals(String.valueOf(1))
                || meaningColumn.equals(String.valueOf(0))){
            // "1" or "0" is parsed to an int and passed together with the direction.
            cursor = phraseDao.getPhrasesWithTracking(filteredIdList, Integer.parseInt(meaningColumn), sortDirection);
        }
        return cursor;
    }
}
