package app.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Small helpers around SQLite schema introspection.
 */
public abstract class SqliteSchemaUtils {

    /** True if a table with the given name exists in the current DB. */
    public static boolean tableExists(SQLiteDatabase db, String name) {
        Cursor c = null;
        try {
            // Virtual tables such as FTS tables are also listed with type 'table', so they are
            // found too.
            c = db.rawQuery(
                "SELECT 1 FROM sqlite_master WHERE type='table' AND name=?",
                new String[]{ name }
            );
            // The table exists if at least one row came back.
            return c.moveToFirst();
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Drops the indexes that belong to {@code tableName}.
     * - Uses PRAGMA index_list(table)
     * - Skips null/empty names and SQLite's automatic constraint indexes (sqlite_autoindex_*)
     */
    public static void dropIndexes(SQLiteDatabase db, String tableName) {
        Cursor c = null;
        try {
            // The table name goes into the SQL text as is.
            c = db.rawQuery("PRAGMA index_list(" + tableName + ")", null);
            final int idxName = c.getColumnIndex("name");
            while (c.moveToNext()) {
                final String name = c.getString(idxName);
                if (name == null || name.isEmpty() || name.startsWith("sqlite_autoindex_")) continue;
                // IF EXISTS keeps an index that is already gone from throwing.
                db.execSQL("DROP INDEX IF EXISTS " + name);
            }
        } finally {
            if (c != null) c.close();
        }
    }
}
