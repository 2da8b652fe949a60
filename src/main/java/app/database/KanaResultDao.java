/*
 * Stores quiz results in kana_results and reads them back, using a connection that open() takes
 * from the shared DatabaseHelper. insertResult writes one row holding the counts, the quiz
 * settings, the question and answer text and a timestamp. updateHash later sets that row's hash,
 * and getResultsWithHash returns only the rows whose hash has been set.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class KanaResultDao {

    public final Context context;
    public SQLiteDatabase database;

    public KanaResultDao(Context context) {
        this.context = context;
    }

    public void resetHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getResultById(long rowId) {
        Cursor rs = database.query(true, "kana_results", null,
                "_id=" + rowId, null, null, null, "_id", null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getResultsWithHash() {
        // Rows whose hash is NULL are left out as well, because comparing NULL with <> yields NULL
        // rather than true.
        Cursor rs = database.query(true, "kana_results", null,
                "hash<> \"\"", null, null, null, "_id", null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public long insertResult(int right, int wrong, int total,
                             int source, int destination, int answering_mode, int difficulty, String questions_answers) {
        // Locale.US keeps the digits ASCII, and this pattern makes the stored text sort in date
        // order.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date now = new Date();

        ContentValues args = new ContentValues();
        args.put("right", right);
        args.put("wrong", wrong);
        args.put("total", total);
        args.put("source", source);
        args.put("destination", destination);
        args.put("answering_mode", answering_mode);
        args.put("difficulty", difficulty);
        args.put("questions_answers", questions_answers);
        args.put("date_insert", df.format(now));

        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        long result = database.insert("kana_results", null, args);
        return result;
    }

    public KanaResultDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void updateHash(long id, String new_hash) {
        String sql = "UPDATE kana_results SET hash = ? WHERE _id = ?";
        // Both the hash and the id are bound as arguments, so the hash text needs no escaping.
        database.execSQL(sql, new Object[]{new_hash, id});
    }
}
