/*
 * Reads and updates the adjectifs table through a database handle that open() takes from the
 * DatabaseHelper singleton and closeDatabase() hands back, so open() must run before any query or
 * update while the database field is still null. Each single-query method returns a cursor already
 * moved to its first row, which the caller reads and must close. Searches match a text against the
 * kanji, kana, romaji and one language's meaning column. The favorite flag is read by
 * queryFavorites and written one row at a time by setFavorite, or in batches by resetFavorites
 * followed by setFavorites.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;

import java.util.ArrayList;

public class AdjectiveDao {

    public final Context context;
    /**
     * Null until open() assigns it; every query and update in this class goes through it.
     */
    public SQLiteDatabase database;

    public AdjectiveDao(Context ctx){
        context = ctx;
    }

    public void closeDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * sortField is passed as is as the ORDER BY clause, for example "kana ASC", and null leaves
     * the order to SQLite. On an empty result moveToFirst just returns false, and the cursor is
     * still returned.
     */
    public Cursor queryAll(String sortField) {
        Cursor cursor = database.query("adjectifs", null, null,
                null, null, null, sortField);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * The id is concatenated as a number into the WHERE clause, so an id with no row gives an
     * empty cursor.
     */
    public Cursor queryById(long id) {
        Cursor cursor = database.query(true, "adjectifs", null, "_id=" + id, null,
                null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor search(String search, String sort){
        Cursor cursor;
        // Double quotes in the input become single quotes before the text is wrapped in %
        // wildcards, so ab"c is searched as %ab'c%; the pattern then goes in as bound arguments,
        // not as SQL text.
        search = search.replaceAll("\"", "'");
        String pattern = "%" + search + "%";
        String query = "kanji LIKE ?";
        query += " OR kana LIKE ?";
        // Only the French setting searches sens_fr; every other language setting searches sens_en.
        query += " OR "+ (AppPreferences.getLanguage(context).equals("fr") ? "sens_fr" : "sens_en") +" LIKE ?";
        query += " OR romaji LIKE ?";
        // The same pattern is bound to all four placeholders, in the order kanji, kana, meaning,
        // romaji.
        cursor = database.query(true, "adjectifs", null, query,
                new String[]{pattern, pattern, pattern, pattern}, null, null, sort, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor queryFavorites(){
        // Favorites default to ascending kana order.
        return queryFavoritesOrdered("kana ASC");
    }

    public Cursor queryFavoritesOrdered(String orderBy){
        Cursor cursor;
        cursor = database.query(true, "adjectifs", null, "favorite= 1",
                null, null, null, orderBy, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Builds one OR-joined _id filter per chunk, queries each chunk and merges the cursors into
     * one; an empty list returns null instead of a cursor. Tracing 250 ids: nbRequests is 250/100
     * = 2, so the array has 3 slots; the chunk closed at j = 100 (positions 0 to 100) goes to slot
     * 0, the one closed at j = 200 (positions 101 to 200) to slot 1, and positions 201 to 249 to
     * slot 2. The chunks carry no ORDER BY, and the merged cursor is not moved to its first row.
     */
    public Cursor queryByIds(ArrayList ids){
        if(ids.size() > 0) {
            //query in groups of 100
            int nbPerRequest = 100;
            int nbRequests = (int) Math.ceil(ids.size()/nbPerRequest);
            Cursor[] cursorArray = new Cursor[nbRequests + 1];

            String query = "";
            for (int j = 0; j < ids.size(); j++) {
                query += "_id=" + ids.get(j) + " OR ";
                // A chunk closes whenever j is a positive multiple of 100, after that position's
                // id has been appended.
                if(((float)j)%nbPerRequest==0 && j > 0){
                    //end looping request
                    if(query.endsWith(" OR ")){
                        //remove unnecessary last OR in query
                        query = query.substring(0, query.length()-4);
                    }
                    cursorArray[ (int) Math.floor(j/nbPerRequest) - 1] = database.query(true, "adjectifs", null, query,
                            null, null, null, null, null);
                    //reset query for next request
                    query = "";
                }
            }

            //end looping request if necessary
            if(!query.isEmpty()) {
                //remove unnecessary last OR in query
                if(query.endsWith(" OR ")){
                    query = query.substring(0, query.length()-4);
                }
                // Ids left after the last full chunk always go to the final slot.
                cursorArray[nbRequests] = database.query(true, "adjectifs", null, query,
                        null, null, null, null, null);
            }

            Cursor cursors = new MergeCursor(cursorArray);
            return cursors;
        }
        return null;
    }

    public AdjectiveDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    /**
     * Clears the flag on every row; because setFavorites only ever writes 1, running this first
     * makes the listed ids the whole favorite set.
     */
    public void resetFavorites() {
        String setString = "UPDATE adjectifs SET favorite = 0";
        database.execSQL(setString);
    }

    /**
     * Uses the same chunking as queryByIds but builds UPDATE statements, then runs the non-null
     * ones in slot order and skips empty slots. An empty list changes nothing.
     */
    public void setFavorites(ArrayList ids) {
        if(ids.size() > 0) {
            //query in groups of 100
            int nbPerRequest = 100;
            int nbRequests = (int) Math.ceil(ids.size()/nbPerRequest);
            String[] sqlArray = new String[nbRequests + 1];

            String query = "";
            for (int j = 0; j < ids.size(); j++) {
                query += "_id=" + ids.get(j) + " OR ";
                if(((float)j)%nbPerRequest==0 && j > 0){
                    //end looping request
                    if(query.endsWith(" OR ")){
                        //remove unnecessary last OR in query
                        query = query.substring(0, query.length()-4);
                    }
                    sqlArray[ (int) Math.floor(j/nbPerRequest) - 1] = "UPDATE adjectifs SET favorite = 1 WHERE " + query;
                    //reset query for next request
                    query = "";
                }
            }

            //end looping request
            if(query.endsWith(" OR ")){
                //remove unnecessary last OR in query
                query = query.substring(0, query.length()-4);
            }
            if(!query.isEmpty()) {
                sqlArray[nbRequests] = "UPDATE adjectifs SET favorite = 1 WHERE " + query;
            }

            //run all requests
            for (int i = 0; i < sqlArray.length; i++) {
                if (sqlArray[i] != null) {
                    database.execSQL(sqlArray[i]);
                }
            }
        }
    }

    /**
     * value is written as given, so 1 marks and 0 clears; position is the row's _id.
     */
    public void setFavorite(int value, Long position) {
        String setString = "UPDATE adjectifs SET favorite = " + value + " WHERE _id = " + position;
        database.execSQL(setString);
    }
}
