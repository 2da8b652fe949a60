/*
 * Reads and writes rows of the dorbeno_listes table through a SQLiteDatabase taken from the shared
 * DatabaseHelper instance, so open() must run before any other method because database stays null
 * until then. Local edits (insertList, insertListFromIds, updateElements, updateState, renameList)
 * set synchro to 2 and raise a shared-preferences flag. getListsToSync returns those pending rows.
 * saveSyncResult writes server rows with synchro 1 and matches them by cloud_id, and markSynced
 * turns every pending row back to 1. reset blanks nom_trad on all rows and then closes the
 * helper's database.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorrevio.android.jasensei.models.sync.gson.SyncResultList;

import java.util.ArrayList;
import java.util.Arrays;

import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;
import srs.PhraseList;
import app.reset.Resettable;

public class PhraseListDao implements Resettable {

    public final Context context;
    /**
     * Stays null until open() assigns it; every query and update below goes through it.
     */
    public SQLiteDatabase database;

    public PhraseListDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        // reset opens the database itself, so it works on a fresh instance, and it ends by closing
        // the helper's database through resetHelper.
        open();
        database.execSQL("UPDATE dorbeno_listes SET nom_trad = ''");
        resetHelper();
    }

    public void resetHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * The cursor is moved to its first row; when no row matches, moveToFirst returns false and the
     * cursor stays empty, so callers must check its count.
     */
    public Cursor getListById(long rowId) {
        Cursor rs = database.query(true, "dorbeno_listes", null,
                "_id=" + rowId, null, null, null, "_id", null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getListsWhere(String where, String orderby) {
        Log.i("testlist", where);
        Cursor rs = database.query(true, "dorbeno_listes", null, where, null, null, null, orderby, null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    /**
     * A language of "fr" matches on nom_fr and any other value matches on nom_en. Double quotes
     * become single quotes, the same change insertList and renameList make before storing, so
     * stored names can match. ignore_deleted adds the etat <> 3 clause.
     */
    public Cursor getPrivateListByName(String language, String name, boolean ignore_deleted) {
        name = name.replaceAll("\"", "'");
        String where = "categorie = 'private' AND " + ((language.equals("fr")) ? "nom_fr" : "nom_en") + " = ?" +
                        ((ignore_deleted) ? " AND etat <> 3" : "");

        Cursor rs = database.query(true, "dorbeno_listes", null, where, new String[]{name}, null, null, null, null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    /**
     * Selects the rows whose synchro is 2. Unlike the other getters, the cursor is not moved to
     * its first row, so the caller starts before the first row.
     */
    public Cursor getListsToSync() {
        Cursor rs = database.query(true, "dorbeno_listes", null,
                "synchro = 2", null, null, null, null, null);

        return rs;
    }

    public Cursor getPrivateListsSorted(String language) {
        String sorted_by = (language.equals("fr")) ? "nom_fr" : "nom_en";
        Cursor rs = database.query(true, "dorbeno_listes", null, "categorie = 'private' AND etat = 1", null, null, null, sorted_by + " ASC", null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public long insertList(String nom_fr, String nom_en, String refs, Context context) {
        nom_fr = nom_fr.replace("\"", "'");
        nom_en = nom_en.replace("\"", "'");

        // nbr_elements is the number of '|'-separated parts, so "12|40|7" gives 3; split drops
        // trailing empty parts, so "12|40|" gives 2.
        ArrayList<String> refs_arr = new ArrayList<String>(Arrays.asList(refs.split("\\|")));
        int nbr_elements = refs_arr.size();

        ContentValues values = new ContentValues();
        // The new row's cloud_id comes from PhraseList.generateUniqueId, while insertListFromIds
        // uses KanjiItem.generateId.
        values.put("cloud_id", PhraseList.generateUniqueId(context));
        values.put("nom_en", nom_en.trim());
        values.put("nom_fr", nom_fr.trim());
        values.put("elements", refs);
        values.put("categorie", "private");
        values.put("nbr_elements", nbr_elements);
        values.put("visible", 1);
        values.put("groupe", "");
        values.put("ordre", 0);
        // synchro 2 puts the row in getListsToSync, and etat 1 is the value getPrivateListsSorted
        // selects.
        values.put("synchro", 2);
        values.put("etat", 1);

        setLocallyModified(true);
        long result = database.insert("dorbeno_listes", null, values);
        return result;
    }

    public long insertListFromIds(String nom_fr, String nom_en, ArrayList<Integer> _ids, Context context) {
        nom_fr = nom_fr.replace("\"", "'");
        nom_en = nom_en.replace("\"", "'");

        int nbr_elements = 0;
        String refs = "";
        // Ids of zero or below are skipped: [5, 0, 9] gives "5|9" with a count of 2, and a list
        // with no positive id gives "" with a count of 0.
        for (int id : _ids) {
            if (id > 0) {
                refs += String.valueOf(id) + "|";
                nbr_elements++;
            }
        }
        if (refs.endsWith("|")) refs = refs.substring(0, refs.length() - 1);

        ContentValues values = new ContentValues();
        values.put("cloud_id", KanjiItem.generateId(context));
        values.put("nom_en", nom_en.trim());
        values.put("nom_fr", nom_fr.trim());
        values.put("elements", refs);
        values.put("categorie", "private");
        values.put("nbr_elements", nbr_elements);
        values.put("visible", 1);
        values.put("groupe", "");
        values.put("ordre", 0);
        values.put("synchro", 2);
        values.put("etat", 1);

        setLocallyModified(true);
        long result = database.insert("dorbeno_listes", null, values);
        return result;
    }

    /**
     * Returns this, so a new instance can be opened and used in one expression.
     */
    public PhraseListDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    /**
     * Only private rows change. size is stored as given and is not recomputed from elements_str,
     * so the caller keeps the two consistent.
     */
    public void updateElements(String elements_str, int size, long rowid) {
        String sql = "UPDATE dorbeno_listes SET elements = ?, nbr_elements = ?, synchro = 2 WHERE _id = ? AND categorie = 'private'";
        database.execSQL(sql, new Object[]{elements_str, size, rowid});
        setLocallyModified(true);
    }

    public void updateState(int state, long rowid) {
        String sql = "UPDATE dorbeno_listes SET etat = " + state + ", synchro = 2 WHERE _id = " + rowid;
        database.execSQL(sql);
        setLocallyModified(true);
    }

    /**
     * Works as an upsert keyed on cloud_id. It updates the matching rows first and inserts only
     * when no row was updated, returning true when either step succeeds.
     */
    public boolean saveSyncResult(SyncResultList srl) {
        if (srl instanceof SyncResultList) {
            ContentValues values = new ContentValues();

            values.put("cloud_id", srl.getCloudId());
            values.put("nom_fr", srl.getNomFr());
            values.put("nom_en", srl.getNomEn());
            values.put("categorie", srl.getCategorie());
            values.put("groupe", srl.getGroupe());
            values.put("ordre", srl.getOrdre());
            values.put("elements", srl.getElements());
            values.put("nbr_elements", srl.getNbrElements());
            values.put("visible", srl.getVisible());
            values.put("etat", srl.getEtat());

            // A row coming from the server is stored as already synced, so getListsToSync does not
            // send it back.
            values.put("synchro", 1);


            if (database.update("dorbeno_listes", values, "cloud_id=?", new String[]{String.valueOf(srl.getCloudId())}) > 0) return true;
            if (database.insert("dorbeno_listes", null, values) > 0) return true;

            return false;
        } else {
            return false;
        }
    }

    /**
     * Clears every pending flag in one statement; the shared-preferences flag is left as it is.
     */
    public void markSynced() {
        String sql = "UPDATE dorbeno_listes SET synchro = 1 WHERE synchro = 2";
        database.execSQL(sql);
    }

    /**
     * Takes nom_en before nom_fr, the reverse of the insert methods' order.
     */
    public void renameList(String nom_en, String nom_fr, long row_id) {
        nom_fr = nom_fr.replace("\"", "'");
        nom_en = nom_en.replace("\"", "'");

        ContentValues updateValues = new ContentValues();
        updateValues.put("nom_en", nom_en.trim());
        updateValues.put("nom_fr", nom_fr.trim());
        updateValues.put("synchro", 2);

        database.update("dorbeno_listes", updateValues, "_id = ?", new String[]{String.valueOf(row_id)});

        setLocallyModified(true);
    }

    /**
     * Stores the flag under "sync_lists_srs_modified_locally" in "application_prefs"; apply()
     * writes it asynchronously.
     */
    public void setLocallyModified(boolean modified) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sync_lists_srs_modified_locally", modified);
        editor.apply();
    }

}
