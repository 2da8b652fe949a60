/*
 * Reads learning tips and their translated text from learning_tips through the DatabaseHelper
 * handle that open() sets. reset() opens and closes the handle itself and blanks the translated
 * title and content of every tip, and searches choose title columns from the current language
 * setting.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.prefs.AppPreferences;
import app.reset.Resettable;

public class LearningTipDao implements Resettable {

    public final Context context;
    public SQLiteDatabase database;

    public LearningTipDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        this.open();
        // Empty strings, not NULL, are written into both translated columns.
        database.execSQL("UPDATE learning_tips SET titre_trad = ''");
        database.execSQL("UPDATE learning_tips SET contenu_trad = ''");
        this.closeDatabase();
    }

    public void closeDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor queryAll() {
        Cursor cursor = database.query("learning_tips", null, null, null, null, null,
                "_id ASC");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor queryById(long id) {
        Cursor cursor = database.query(true, "learning_tips", null,
                "_id=" + id, null, null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Matches titles only. French and English use their own title column; German matches
     * titre_trad twice, once as typed and once with the Greek small beta and the German sharp s
     * each replaced by ss, so a search for Straße also finds Strasse. Any other language matches
     * either its translation or the English title. Double quotes become single quotes first, and
     * results come in _id order.
     */
    public Cursor search(String search) {
        search = search.replaceAll("\"", "'");
        String ss = search.replace("\u03B2", "ss").replace("\u00DF", "ss");

        String pattern = "%" + search + "%";
        String query = null;
        String[] args;
        if (AppPreferences.getLanguage(context).equals("fr")) {
            query = "titre_fr LIKE ?";
            args = new String[]{pattern};
        } else if (AppPreferences.getLanguage(context).equals("en")) {
            query = "titre_en LIKE ?";
            args = new String[]{pattern};
        } else if (AppPreferences.getLanguage(context).equals("de")) {
            query = "titre_trad LIKE ?";
            query += " OR titre_trad LIKE ?";
            args = new String[]{pattern, "%" + ss + "%"};
        } else {
            query = "titre_trad LIKE ?";
            query += " OR titre_en LIKE ?";
            args = new String[]{pattern, pattern};
        }

        Cursor cursor = database.query(true, "learning_tips", null, query,
                args, null, null, "_id ASC", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public LearningTipDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }
}
