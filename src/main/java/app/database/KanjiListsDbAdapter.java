package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.models.sync.gson.SyncResultList;
import app.reset.Resettable;

import java.util.ArrayList;
import java.util.Arrays;

public class KanjiListsDbAdapter implements Resettable {
    public final Context context;

    public SQLiteDatabase database;

    public KanjiListsDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reset data
     */
    @Override
    public void reset() {
        open();
        // Reset data
        String sql = "UPDATE kanji_listes SET nom_trad = ''";
        database.execSQL(sql);
        closeHelper();
    }

    /**
     * Update the general list having the given cloud_id and state 2, marking it as visible, updated and synced
     *
     * @return number of updated rows
     */
    public int updateGeneralList(String cloudId, String nomEn, String nomFr, String group, int numberOfElements, String elements, int order) {
        ContentValues values = new ContentValues();
        values.put("categorie", "general");
        values.put("nom_en", nomEn);
        values.put("nom_fr", nomFr);
        values.put("groupe", group);
        values.put("elements", elements);
        values.put("nbr_elements", numberOfElements);
        values.put("etat", 1);
        values.put("visible", 1);
        values.put("synchro", 1);
        values.put("ordre", order);

        return database.update("kanji_listes", values, "cloud_id = ? AND etat = 2", new String[]{String.valueOf(cloudId)});
    }

    /**
     * close the helper instance.
     */
    public void closeHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * Return single list object based on column _id in db
     *
     * @param id if column _id
     * @return single list object
     */
    public Cursor queryById(long id, Cursor cursor) {
        cursor = database.query(true, "kanji_listes", null,
                "_id=" + id, null,
                null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Return list of single list object from the database
     *
     * @return list of list objects
     */
    public Cursor queryWhere(String whereStatement, String orderStatement) {
        Cursor mCursor = database.query(true, "kanji_listes", null, whereStatement, null, null, null, orderStatement, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Return private lists whose French or English name equals searchName
     *
     * @param searchName Name to be found in nom_fr or nom_en
     * @return single list object if found
     */
    public Cursor queryPrivateByName(String nameLang, String searchName, boolean ignoreDeleted) {
        Cursor mCursor;

        // replace double quotes with single quotes
        searchName = searchName.replaceAll("\"", "'");

        String query = "categorie = 'private' AND ";
        if (nameLang.equals("fr")) {
            query += "nom_fr";
        } else {
            query += "nom_en";
        }
        query += " = \"" + searchName + "\"";
        if (ignoreDeleted) {
            query += " AND etat <> 3";
        }

        mCursor = database.query(true, "kanji_listes", null, query, null, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Returns a cursor to all records needing update on the server
     *
     * @return a cursor to all records needing update on the server
     */
    public Cursor queryUnsynced() {
        return database.query(true, "kanji_listes", null,
                "synchro = 2",
                null, null, null, null, null);
    }

    /**
     * Return list of single private list object from the database where visible is true and state is 1
     *
     * @return list of list objects
     */
    public Cursor queryVisiblePrivate(String nameLang) {
        Cursor mCursor;

        String orderBy;

        if (nameLang.equals("fr")) {
            orderBy = "nom_fr";
        } else {
            orderBy = "nom_en";
        }

        mCursor = database.query(
                true,
                "kanji_listes",
                null,
                "visible= 1 AND " +
                        "categorie = 'private' AND " +
                        "etat = 1",
                null, null, null,
                orderBy + " ASC ",
                null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Inserts a new list into the database
     *
     * @param elementsList "|" separated list elements
     * @return row number of inserted list, -1 if could not be saved in database.
     */
    public long insertListFromNames(String nomFr, String nomEn, String elementsList, Context context) {
        long result;

        // replace double quotes with single quotes
        nomFr = nomFr.replace("\"", "'");
        nomEn = nomEn.replace("\"", "'");

        //Get an array of kanji from the kanji list string using the "|" delimiter
        ArrayList<String> kanjiArray = new ArrayList<>(Arrays.asList(elementsList.split("\\|")));

        ContentValues values = new ContentValues();
        values.put("cloud_id", KanjiItem.generateId(context));
        values.put("nom_en", nomEn.trim());
        values.put("nom_fr", nomFr.trim());
        values.put("elements", elementsList);
        values.put("categorie", "private");
        values.put("nbr_elements", kanjiArray.size());
        values.put("visible", 1);
        values.put("groupe", "");
        values.put("ordre", 0);
        values.put("synchro", 2);
        values.put("etat", 1);

        setModifiedFlag(true);

        result = database.insert("kanji_listes", null, values);

        return result;
    }

    /**
     * Inserts a new kanji list with the positive values of kanjiList joined by "|"
     *
     * @param kanjiList list of Integer values
     * @return row number of inserted list, -1 if could not be saved in database.
     */
    public long insertListFromIndices(String nomFr, String nomEn, ArrayList kanjiList, Context context) {
        long result;

        // replace double quotes with single quotes
        nomFr = nomFr.replace("\"", "'");
        nomEn = nomEn.replace("\"", "'");

        String listElements = "";
        int listCount = 0;

        for (int i : (ArrayList<Integer>) kanjiList) {
            if (i > 0) {
                listElements += String.valueOf(i) + "|";
                listCount += 1;
            }
        }
        if (listElements.endsWith("|")) {
            listElements = listElements.substring(0, listElements.length() - 1);
        }

        ContentValues values = new ContentValues();
        values.put("cloud_id", KanjiItem.generateId(context));
        values.put("nom_en", nomEn.trim());
        values.put("nom_fr", nomFr.trim());
        values.put("elements", listElements);
        values.put("categorie", "private");
        values.put("nbr_elements", listCount);
        values.put("visible", 1);
        values.put("groupe", "");
        values.put("ordre", 0);
        values.put("synchro", 2);
        values.put("etat", 1);

        setModifiedFlag(true);

        result = database.insert("kanji_listes", null, values);

        return result;
    }

    /**
     * Open DB
     *
     * @return Referenced DB class
     */
    public KanjiListsDbAdapter open() {

        database = DatabaseHelper.getInstance(context).openDatabase2();

        return this;
    }

    /**
     * Update elements and number of elements of a private list
     *
     * @param newElemensList new elements of the list
     */
    public void updateElements(String newElemensList, int newElementsNumber, long listIdNumber) {
        String sql = "UPDATE kanji_listes SET " +
                "elements = ?, " +
                "nbr_elements = " + newElementsNumber + ", " +
                "synchro = 2 " +
                "WHERE _id = " + listIdNumber + " " +
                "AND categorie = 'private'";

        database.execSQL(sql, new Object[]{String.valueOf(newElemensList)});

        setModifiedFlag(true);
    }

    /**
     * Update list state
     *
     * @param newState     state associated with the list
     * @param listIdNumber _id column in database
     */
    public void updateState(int newState, long listIdNumber) {
        String sql = "UPDATE kanji_listes SET " +
                "etat = " + newState + ", " +
                "synchro = 2 " +
                "WHERE _id = " + listIdNumber;

        database.execSQL(sql);

        setModifiedFlag(true);
    }

    public boolean upsertFromSync(SyncResultList listItem) {
        boolean result = false;
        int action;

        if (!(listItem instanceof SyncResultList)) {
            return result;
        }

        // List metadata
        ContentValues values = new ContentValues();
        values.put("cloud_id", listItem.getCloudId());
        values.put("nom_fr", listItem.getNomFr());
        values.put("nom_en", listItem.getNomEn());
        values.put("categorie", listItem.getCategorie());
        values.put("groupe", listItem.getGroupe());
        values.put("ordre", listItem.getOrdre());
        values.put("elements", listItem.getElements());
        values.put("nbr_elements", listItem.getNbrElements());
        values.put("visible", listItem.getVisible());
        values.put("etat", listItem.getEtat());
        values.put("synchro", 1);

        // try to update first
        action = database.update(
                "kanji_listes",
                values,
                "cloud_id=?",
                new String[]{String.valueOf(listItem.getCloudId())});

        // if update succeding
        if (action > 0) {
            result = true;
        } else {
            // if update failed, create the record
            long insertedRow = database.insert(
                    "kanji_listes",
                    null,
                    values);

            // if insert succeeded
            if (insertedRow > 0) {
                result = true;
            }
        }

        return result;
    }

    public void markSynced() {
        database.execSQL("UPDATE kanji_listes SET " +
                "synchro = 1 " +
                "WHERE synchro = 2");
    }

    /**
     * Update title of a list
     *
     * @param nomEn        new title in english
     * @param nomFr        new title in french
     * @param listIdNumber _id column in database
     */
    public void updateNames(String nomEn, String nomFr, long listIdNumber) {
        // replace double quotes with single quotes
        nomFr = nomFr.replace("\"", "'");
        nomEn = nomEn.replace("\"", "'");

        ContentValues cv = new ContentValues();
        cv.put("nom_en", nomEn.trim());
        cv.put("nom_fr", nomFr.trim());
        cv.put("synchro", 2);

        database.update("kanji_listes", cv, "_id = ?", new String[]{String.valueOf(listIdNumber)});

        setModifiedFlag(true);
    }

    public void setModifiedFlag(boolean isModified) {
        SharedPreferences sharedPref = AppPreferences.getPreferences(context, "application_prefs");
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("sync_lists_srs_modified_locally", isModified);
        editor.apply();
    }

    /**
     * Update visible flag of a list
     *
     * @param newVisibleFlag new value of the visible column
     * @param listIdNumber   _id column in database
     */
    public void updateVisible(int newVisibleFlag, Long listIdNumber) {
        String sql = "UPDATE kanji_listes SET visible = " + newVisibleFlag + ", " +
                "synchro = 2 " +
                "WHERE _id = " + listIdNumber;
        database.execSQL(sql);

        setModifiedFlag(true);
    }
}
