/*
 * Reads and updates rows of kana_spdrdg_listes through a connection that open() takes from the
 * shared DatabaseHelper. getAllLists returns every row ordered by column o, and getListById
 * returns a single row by its id. The update methods change one cl column, the etat column, or all
 * four cl columns together with etat in a single transaction.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class KanaSpdrdgListDao {

    public final Context context;
    public SQLiteDatabase database;

    public KanaSpdrdgListDao(Context context) {
        this.context = context;
    }

    public void resetHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getAllLists(Cursor rs_) {
        // Returns every row, ordered by the o column.
        Cursor rs = database.query("kana_spdrdg_listes", null, null, null, null, null, "o");
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getListById(long rowId, Cursor rs_) {
        Cursor rs = database.query(true, "kana_spdrdg_listes", null,
                "_id=" + rowId, null, null, null, "_id", null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public KanaSpdrdgListDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void updateCell(int cell, int new_success, long row_id) {
        String sql;
        // Maps cell 1 to 3 onto cl1 to cl3; 0 and any other value update cl0, so cell 7 writes to
        // cl0.
        switch (cell) {
            case 0:
            default:
                // new_success and row_id are numbers, so they are concatenated without quotes.
                sql = "UPDATE kana_spdrdg_listes SET cl0 = " + new_success + " WHERE _id = " +
                        row_id;
                break;
            case 1:
                sql = "UPDATE kana_spdrdg_listes SET cl1 = " + new_success + " WHERE _id = " +
                        row_id;
                break;
            case 2:
                sql = "UPDATE kana_spdrdg_listes SET cl2 = " + new_success + " WHERE _id = " +
                        row_id;
                break;
            case 3:
                sql = "UPDATE kana_spdrdg_listes SET cl3 = " + new_success + " WHERE _id = " +
                        row_id;
                break;
        }

        database.execSQL(sql);
    }

    public void updateState(int new_state, long row_id) {
        String sql = "UPDATE kana_spdrdg_listes SET etat = " + new_state + " WHERE _id = " +
                row_id;
        database.execSQL(sql);
    }

    /**
     * synchronized stops two threads using the same object from interleaving this transaction.
     * Returning false from catch still runs finally: the transaction ends without
     * setTransactionSuccessful, so the update is rolled back and stmt is closed.
     */
    public synchronized boolean updateCells(Long row_id, int[] values) {
        // exactly one value per cell (cl0 to cl3) is expected
        if (values.length != 4) return false;

        // The statement is compiled before the try block, so a failure here is thrown to the
        // caller rather than returned as false.
        SQLiteStatement stmt = database.compileStatement("UPDATE kana_spdrdg_listes SET etat = ?, cl0 = ?, cl1 = ?, cl2 = ?, cl3 = ? WHERE _id = ?");
        try {
            database.beginTransaction();
            // etat is always set to 1 whenever the four cells are written.
            stmt.bindLong(1, 1);
            stmt.bindLong(2, values[0]);
            stmt.bindLong(3, values[1]);
            stmt.bindLong(4, values[2]);
            stmt.bindLong(5, values[3]);
            stmt.bindLong(6, row_id);

            stmt.execute();

            // Without this call, endTransaction would roll the update back.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            database.endTransaction();
            stmt.close();
        }

        return true;
    }
}
