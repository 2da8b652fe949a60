/*
 * Manages vocabulary_listes rows: lookups by id, cloud id, name and caller-built filters, creation
 * of private lists, and edits to elements, names, state and visibility. The two insert methods and
 * the four update methods set synchro to 2 and write true to the sync_lists_srs_modified_locally
 * preference through setModifiedFlag. findUnsynced returns the rows with synchro 2, and
 * markUploaded sets every one of them to 1. upsertFromSync writes incoming rows with synchro 1.
 * open2 must run first, because all methods use the database field it assigns.
 */
package app.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.reset.Resettable;
import app.dictionary.WordList;
import app.kanji2.KanjiItem;
import app.prefs.AppPreferences;
import com.dorrevio.android.jasensei.models.sync.gson.SyncResultList;
import java.util.ArrayList;

public class VocabularyListDao implements Resettable {

    public SQLiteDatabase database;
    public final Context context;

    public VocabularyListDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        // Opens its own handle, sets nom_trad to the empty string in every row without touching
        // synchro, and then calls invalidateCache.
        open2();
        database.execSQL("UPDATE vocabulary_listes SET nom_trad = ''");
        invalidateCache();
    }

    public void invalidateCache() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        databaseHelper.closeDatabase2();
    }

    @SuppressLint("Recycle")
    public Cursor findByCloudId(Cursor mCursor, String cloudId) {
        // cloudId is bound through a ? placeholder, so quotes in it need no replacement.
        // String.valueOf turns a null id into the text null.
        mCursor = database.query(true, "vocabulary_listes", null, "cloud_id = ?",
                new String[]{String.valueOf(cloudId)}, null, null, null, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    @SuppressLint("Recycle")
    public Cursor findById(long id) {
        Cursor cursor = database.query(true, "vocabulary_listes", null, "_id=" + id,
                null, null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor queryFiltered(String selection, String orderBy) {
        // The caller's selection is logged at info level under the tag testlist and then run
        // unchanged. Both the selection and orderBy come from the caller.
        Log.i("testlist", selection);
        Cursor cursor = database.query(true, "vocabulary_listes", null, selection,
                null, null, null, orderBy, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    @SuppressLint("Recycle")
    public Cursor findPrivateByName(String language, String name, boolean excludeDeleted) {
        // Double quotes in the name become single quotes because the value is enclosed in double
        // quotes in the clause.
        String name2 = name.replaceAll("\"", "'");
        String name3;
        if (language.equals("fr")) {
            name3 = "nom_fr";
        } else {
            name3 = "nom_en";
        }
        String whereClause = "categorie = 'private' AND ";
        // With excludeDeleted, rows whose etat is 3 are left out. For example, language "fr" with
        // the name Verbs gives categorie = 'private' AND nom_fr = "Verbs" AND etat <> 3.
        if (excludeDeleted) {
            whereClause += name3 + " = \"" + name2 + "\"" + " AND etat <> 3";
        } else {
            whereClause += name3 + " = \"" + name2 + "\"";
        }
        Cursor cursor = database.query(true, "vocabulary_listes", null, whereClause,
                null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor findUnsynced() {
        // Unlike the other finders, this one does not move the cursor to its first row.
        return database.query(true, "vocabulary_listes", null, "synchro = 2",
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
        // Returns only private lists whose etat is 1, sorted by nom_fr for "fr" and by nom_en for
        // any other language.
        Cursor cursor = database.query(true, "vocabulary_listes", null,
                "categorie = 'private' AND etat = 1", null, null, null,
                name + " ASC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public long insertPrivateList(String frName, String enName, String ids, Context context) {
        frName = frName.replace("\"", "'");
        enName = enName.replace("\"", "'");
        // A null ids string is stored as the empty string with a count of 0.
        if (ids == null) {
            ids = "";
        }
        // Count only the non-blank entries of the pipe-separated list
        int size = 0;
        // For example, "12|| 5 |" splits into "12", "" and " 5 ", because String.split drops
        // trailing empty strings. That gives size 2, while elements keeps the string unchanged.
        if (ids.trim().length() > 0) {
            String[] tmp = ids.split("\\|");
            for (String s : tmp) {
                if (s.trim().length() > 0) {
                    size = size + 1;
                }
            }
        }
        ContentValues initialValues = new ContentValues();
        // Here cloud_id comes from WordList.createSessionId, whereas insertPrivateListWithIds uses
        // KanjiItem.generateId.
        initialValues.put("cloud_id", WordList.createSessionId(context));
        initialValues.put("nom_en", enName.trim());
        initialValues.put("nom_fr", frName.trim());
        initialValues.put("elements", ids);
        initialValues.put("categorie", "private");
        initialValues.put("nbr_elements", size);
        initialValues.put("visible", 1);
        initialValues.put("groupe", "");
        initialValues.put("ordre", 0);
        // New lists start with synchro 2, so findUnsynced returns them, and with etat 1, so
        // findActivePrivate lists them.
        initialValues.put("synchro", 2);
        initialValues.put("etat", 1);
        setModifiedFlag(true);
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails.
        return database.insert("vocabulary_listes", null, initialValues);
    }

    public long insertPrivateListWithIds(String frName, String enName, ArrayList ids, Context context) {
        frName = frName.replace("\"", "'");
        enName = enName.replace("\"", "'");
        String idsString = "";
        int size = 0;
        // Each element must be an Integer: a null element fails on unboxing, and any other type
        // fails with ClassCastException. Ids of 0 or less are skipped, so [4, 0, 9, -1] gives
        // "4|9" and size 2.
        for (int i : (ArrayList<Integer>) ids) {
            if (i > 0) {
                idsString = idsString + String.valueOf(i) + "|";
                size++;
            }
        }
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
        return database.insert("vocabulary_listes", null, initialValues);
    }

    public VocabularyListDao open2() {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        database = databaseHelper.openDatabase2();
        return this;
    }

    public void updateElements(String elements, int size, long id) {
        // elements is bound as an argument, and String.valueOf turns a null into the text null.
        // size and id are concatenated. Only private rows are changed.
        String sql = "UPDATE vocabulary_listes SET elements = ?, nbr_elements = " + size + ", synchro = 2 WHERE _id = " + id + " AND categorie = 'private'";
        database.execSQL(sql, new Object[]{String.valueOf(elements)});
        setModifiedFlag(true);
    }

    public void updateState(int state, long id) {
        // Unlike updateElements, this applies to a row of any categorie.
        String sql = "UPDATE vocabulary_listes SET etat = " + state + ", synchro = 2 WHERE _id = " + id;
        database.execSQL(sql);
        setModifiedFlag(true);
    }

    // Updates the row with the same cloud id, inserts it when none matched
    public boolean upsertFromSync(SyncResultList item) {
        boolean result = false;
        // A null item fails the instanceof test, so the method returns false without touching the
        // table.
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
            // The insert runs only when the update changed no row, because || short-circuits.
            // result is true when the update hit a row or the insert returned a row id above 0.
            if (database.update("vocabulary_listes", initialValues, "cloud_id=?", new String[]{String.valueOf(item.getCloudId())}) > 0
                    || database.insert("vocabulary_listes", null, initialValues) > 0) {
                result = true;
            }
        }
        return result;
    }

    public void markUploaded() {
        // Moves every row with synchro 2 to 1 in one statement, including rows changed after a
        // findUnsynced cursor was read.
        database.execSQL("UPDATE vocabulary_listes SET synchro = 1 WHERE synchro = 2");
    }

    public void updateNames(String enName, String frName, long id) {
        // Quotes are replaced and names trimmed as in the insert methods, and the id is bound
        // through a placeholder.
        frName = frName.replace("\"", "'");
        enName = enName.replace("\"", "'");
        ContentValues cv = new ContentValues();
        cv.put("nom_en", enName.trim());
        cv.put("nom_fr", frName.trim());
        cv.put("synchro", 2);
        database.update("vocabulary_listes", cv, "_id = ?", new String[]{String.valueOf(id)});
        setModifiedFlag(true);
    }

    public void setModifiedFlag(boolean flag) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("sync_lists_srs_modified_locally", flag);
        // apply changes the in-memory preferences at once and writes them to disk asynchronously.
        ed.apply();
    }

    public void updateVisibility(int visibility, Long id) {
        // visibility is stored as given, with no range check.
        String sql = "UPDATE vocabulary_listes SET visible = " + visibility + ", synchro = 2 WHERE _id = " + id;
        database.execSQL(sql);
        setModifiedFlag(true);
    }
}
