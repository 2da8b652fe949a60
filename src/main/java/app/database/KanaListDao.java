/*
 * Reads and writes the kana_listes table of kana lists, most of all the private lists a user
 * makes. The database field stays null until open2 fetches it from the shared DatabaseHelper, so
 * open2 has to run before any query or write; reset is the only method that opens it itself. Each
 * insert and update* method stamps its row synchro = 2 and sets the preference flag through
 * setModifiedFlag. findUnsynced returns those rows, markUploaded turns every 2 into 1, and
 * upsertFromSync stores rows that came from sync with 1. Most queries hand back a cursor already
 * on its first row, and the caller has to close it.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.reset.Resettable;
import app.kana.KanaEntry;
import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.models.sync.gson.SyncResultList;
import java.util.ArrayList;
import java.util.Arrays;

public class KanaListDao implements Resettable {

    public SQLiteDatabase database;
    public final Context context;

    public KanaListDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        // Opens first, so reset works even when open2 was never called on this instance.
        open2();
        // Clears nom_trad in every row of every category without touching synchro or the modified
        // flag, so this change is not queued for upload.
        database.execSQL("UPDATE kana_listes SET nom_trad = ''");
        invalidateCache();
    }

    public void invalidateCache() {
        // Hands the database back through the helper's closeDatabase2 once reset's write is done.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.closeDatabase2();
    }

    @SuppressLint("Recycle")
    public Cursor findById(long id, Cursor mCursor) {
        // The cursor argument is replaced, not read; the returned cursor is on the row with this
        // _id, or empty when no row has it.
        mCursor = database.query(true, "kana_listes", null, "_id=" + id,
                null, null, null, "_id", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    @SuppressLint("Recycle")
    public Cursor queryWithOrder(String selection, String orderBy) {
        // selection and orderBy go into the query as given; a null selection matches every row.
        Cursor cursor = database.query(true, "kana_listes", null, selection,
                null, null, null, orderBy, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor findPrivateByName(String language, String name, boolean excludeDeleted) {
        // Double quotes become single quotes, as the insert and rename methods store them, and the
        // name cannot close the double-quoted literal built below: Say "hi" is looked up as Say
        // 'hi'.
        String name2 = name.replaceAll("\"", "'");
        String name3;
        // Only "fr" picks the French name column; any other language searches nom_en.
        if (language.equals("fr")) {
            name3 = "nom_fr";
        } else {
            name3 = "nom_en";
        }
        String whereClause = "categorie = 'private' AND ";
        // With excludeDeleted, rows whose etat is 3 are left out; otherwise any etat matches.
        if (excludeDeleted) {
            whereClause += name3 + " = \"" + name2 + "\" AND etat <> 3";
        } else {
            whereClause += name3 + " = \"" + name2 + "\"";
        }
        Cursor cursor = database.query(true, "kana_listes", null, whereClause,
                null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor findUnsynced() {
        // Returns the rows marked 2 by the insert and update methods and not yet cleared by
        // markUploaded; unlike the other queries, the cursor is not moved to its first row.
        return database.query(true, "kana_listes", null, "synchro = 2",
                null, null, null, null, null);
    }

    @SuppressLint("Recycle")
    public Cursor findActivePrivate(String language) {
        String name;
        if (language.equals("fr")) {
            name = "nom_fr";
        } else {
            name = "nom_en";
        }
        // Only visible private lists with etat 1; since every row here is private, the order
        // reduces to the chosen language's name column, descending.
        Cursor cursor = database.query(true, "kana_listes", null,
                "visible= 1 AND categorie = 'private' AND etat = 1",
                null, null, null, "categorie DESC, " + name + " DESC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public long insertPrivateList(String frName, String enName, String ids, Context context) {
        frName = frName.replace("\"", "'");
        enName = enName.replace("\"", "'");
        // The element count is the number of pipe-separated ids: "3|7|12" gives 3.
        int size = new ArrayList<>(Arrays.asList(ids.split("\\|"))).size();
        ContentValues initialValues = new ContentValues();
        // The cloud_id comes from KanaEntry.createInstallId here and from KanjiItem.generateId in
        // insertPrivateListWithIds.
        initialValues.put("cloud_id", KanaEntry.createInstallId(context));
        initialValues.put("nom_en", enName.trim());
        initialValues.put("nom_fr", frName.trim());
        initialValues.put("elements", ids);
        initialValues.put("categorie", "private");
        initialValues.put("nbr_elements", size);
        initialValues.put("visible", 1);
        initialValues.put("groupe", "");
        initialValues.put("ordre", 0);
        initialValues.put("synchro", 2);
        initialValues.put("etat", 1);
        setModifiedFlag(true);
        // Returns the new row id, or -1 when SQLite's insert fails.
        return database.insert("kana_listes", null, initialValues);
    }

    public long insertPrivateListWithIds(String frName, String enName, ArrayList ids, Context context) {
        frName = frName.replace("\"", "'");
        enName = enName.replace("\"", "'");
        String idsString = "";
        int size = 0;
        // Each element is unboxed, and ids of 0 or below are skipped and not counted: [5, 0, 9]
        // builds "5|9" with size 2. A null element fails here on unboxing.
        for (int i : (ArrayList<Integer>) ids) {
            if (i > 0) {
                idsString = idsString + String.valueOf(i) + "|";
                size++;
            }
        }
        // Drops the trailing pipe left by the loop; when every id was skipped, the string stays
        // empty and size stays 0.
        if (idsString.endsWith("|")) {
            idsString = idsString.substring(0, idsString.length() - 1);
        }
        ContentValues initialValues = new ContentValues();
        initialValues.put("cloud_id", KanjiItem.generateId(context));
        initialValues.put("nom_en", enName.trim());
        initialValues.put("nom_fr", frName.trim());
        initialValues.put("elements", idsString);
        initialValues.put("categorie", "private");
        initialValues.put("nbr_elements", size);
        initialValues.put("visible", 1);
        initialValues.put("groupe", "");
        initialValues.put("ordre", 0);
        initialValues.put("synchro", 2);
        initialValues.put("etat", 1);
        setModifiedFlag(true);
        return database.insert("kana_listes", null, initialValues);
    }

    public KanaListDao open2() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        database = databaseHelper.openDatabase2();
        return this;
    }

    public void updateElements(String elements, int size, long id) {
        // The elements text is bound as a parameter, while size and id are written into the SQL;
        // only private lists change, so a list of another category with this id is left as it is.
        String sql = "UPDATE kana_listes SET elements = ?, nbr_elements = " + size + ", synchro = 2 WHERE _id = " + id + " AND categorie = 'private'";
        database.execSQL(sql, new Object[]{String.valueOf(elements)});
        setModifiedFlag(true);
    }

    public void updateState(int state, long id) {
        // Unlike updateElements, a list of any category can change state.
        String sql = "UPDATE kana_listes SET etat = " + state + ", synchro = 2 WHERE _id = " + id;
        database.execSQL(sql);
        setModifiedFlag(true);
    }

    // Updates the row with the same cloud id, inserts it when none matched
    public boolean upsertFromSync(SyncResultList item) {
        boolean result = false;
        if (item instanceof SyncResultList) {
            ContentValues initialValues = new ContentValues();
            initialValues.put("cloud_id", item.getCloudId());
            initialValues.put("nom_fr", item.getNomFr());
            initialValues.put("nom_en", item.getNomEn());
            initialValues.put("categorie", item.getCategorie());
            initialValues.put("groupe", item.getGroupe());
            initialValues.put("ordre", item.getOrdre());
            initialValues.put("elements", item.getElements());
            initialValues.put("nbr_elements", item.getNbrElements());
            initialValues.put("visible", item.getVisible());
            initialValues.put("etat", item.getEtat());
            initialValues.put("synchro", 1);
            // The row is matched by cloud_id, and insert runs only when the update changed no row;
            // an insert that returns -1 leaves result false. Setting synchro to 1 above keeps
            // synced rows out of findUnsynced.
            if (database.update("kana_listes", initialValues, "cloud_id=?", new String[]{String.valueOf(item.getCloudId())}) > 0
                    || database.insert("kana_listes", null, initialValues) > 0) {
                result = true;
            }
        }
        return result;
    }

    public void markUploaded() {
        // Call this after an upload: every row still at 2 when it runs becomes 1 in one statement.
        database.execSQL("UPDATE kana_listes SET synchro = 1 WHERE synchro = 2");
    }

    public void updateNames(String enName, String frName, long id) {
        frName = frName.replace("\"", "'");
        enName = enName.replace("\"", "'");
        ContentValues cv = new ContentValues();
        cv.put("nom_en", enName.trim());
        cv.put("nom_fr", frName.trim());
        cv.put("synchro", 2);
        // Matches by _id, bound as a parameter, in any category; the names are trimmed the same
        // way as on insert.
        database.update("kana_listes", cv, "_id = ?", new String[]{String.valueOf(id)});
        setModifiedFlag(true);
    }

    public void setModifiedFlag(boolean flag) {
        // apply writes the preference in the background, while readers in this process see the new
        // value at once.
        SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("sync_lists_srs_modified_locally", flag);
        ed.apply();
    }

    public void updateVisibility(int visibility, Long id) {
        // Changes visibility in any category and queues the row for upload; findActivePrivate
        // lists only rows with visible 1.
        String sql = "UPDATE kana_listes SET visible = " + visibility + ", synchro = 2 WHERE _id = " + id;
        database.execSQL(sql);
        setModifiedFlag(true);
    }
}
