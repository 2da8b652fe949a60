/*
 * Records which language pack files are installed, one row per module id and locale in
 * language_packs_installation. reset() opens the shared handle, drops and recreates the table,
 * then closes the handle itself, while the other methods expect the caller to have called open().
 * A query that hits a missing table creates the table instead of throwing.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.reset.Resettable;
import data.filename.LanguageInstallRecord;

public class LanguagePackDao implements Resettable {

    public final Context context;
    public SQLiteDatabase database;

    public LanguagePackDao(Context ctx){
        context = ctx;
    }

    @Override
    public void reset() {
        // reset() manages the handle itself, so callers don't open before it.
        this.open();
        // Dropping and then recreating empties the table and applies the column layout below even
        // where an older table existed.
        database.execSQL("DROP TABLE IF EXISTS language_packs_installation");
        database.execSQL("CREATE TABLE IF NOT EXISTS language_packs_installation (_id INTEGER PRIMARY KEY autoincrement, module_id INTEGER DEFAULT 0,locale TEXT NOT NULL, latest_file_date TEXT NOT NULL, latest_file_app_version TEXT NOT NULL, latest_installation_date TEXT NOT NULL, latest_update_check TEXT NOT NULL);");
        this.closeDatabase();
    }

    public void closeDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * Removes every row for that module and locale; the module id is concatenated and the locale
     * is a bound argument.
     */
    public void deleteByModuleAndLocale(int moduleId, String locale){
        database.delete("language_packs_installation",
                "module_id=" + moduleId + " AND locale=?",
                new String[]{String.valueOf(locale)});
    }

    /**
     * The cursor argument is only a fallback: a successful query overwrites it, and when the query
     * throws it is returned unchanged. A "no such table" error creates the table so a later call
     * can succeed; any other SQLException is caught and not rethrown.
     */
    public Cursor queryByModuleAndLocale(Cursor cursor, int moduleId, String locale) {
        try{
            cursor = database.query(true, "language_packs_installation", null, "module_id=" + moduleId + " AND locale=?",
                    new String[]{String.valueOf(locale)}, null, null, "_id", null);
            // With no rows, moveToFirst is skipped and the cursor stays before its first row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
            }
        }catch (SQLException e){
            if(e.getMessage() != null && e.getMessage().contains("no such table")){
                //create table if it does not exist
                database.execSQL("CREATE TABLE IF NOT EXISTS language_packs_installation (_id INTEGER PRIMARY KEY autoincrement, module_id INTEGER DEFAULT 0,locale TEXT NOT NULL, latest_file_date TEXT NOT NULL, latest_file_app_version TEXT NOT NULL, latest_installation_date TEXT NOT NULL, latest_update_check TEXT NOT NULL);");
            }
        }
        return cursor;
    }

    /**
     * Returns the new row id, or -1 when SQLite rejects the insert, for example when a NOT NULL
     * column gets null.
     */
    public long insert(LanguageInstallRecord lang){
        ContentValues values = new ContentValues();
        values.put("module_id", lang.getModuleId());
        values.put("locale", lang.getLocale());
        values.put("latest_file_date", lang.getLatestFileDate());
        values.put("latest_file_app_version", lang.getLatestFileAppVersion());
        values.put("latest_installation_date", lang.getLatestInstallationDate());
        values.put("latest_update_check", lang.getLatestUpdateCheck());
        return database.insert("language_packs_installation", null, values);
    }

    public LanguagePackDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

}
