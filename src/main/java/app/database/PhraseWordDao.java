/*
 * Reads every row of phrases_words ordered by _id, using a connection that open() takes from the
 * shared DatabaseHelper and resetHelper() hands back. open() must be called before
 * getAllPhraseWords, which returns its cursor already moved to the first row.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class PhraseWordDao {

    public final Context context;
    public SQLiteDatabase database;

    public PhraseWordDao(Context context) {
        this.context = context;
    }

    public void resetHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getAllPhraseWords(Cursor rs_) {
        Cursor rs = database.query("phrases_words", null, null, null, null, null, "_id");
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public PhraseWordDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }
}
