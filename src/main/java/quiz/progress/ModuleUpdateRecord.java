/*
 * Holds one row of the per-module update table, read from the cursor's current row by column name.
 */
package quiz.progress;

import android.database.Cursor;

public class ModuleUpdateRecord {
    public Long rowId;
    public String moduleName;
    public String lastUpdate;

    /**
     * The cursor must already sit on a row. A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException.
     */
    public ModuleUpdateRecord(Cursor cursor) {
        rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        moduleName = cursor.getString(cursor.getColumnIndexOrThrow("module"));
        lastUpdate = cursor.getString(cursor.getColumnIndexOrThrow("derniere_update"));
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public Long getRecordId() {
        return rowId;
    }
}
