/*
 * Wraps one cursor row as a kana record id and its text. The constructor reads them from the _id
 * and kana columns.
 */
package app.kana;

import android.database.Cursor;

public class KanaRecord {

    public long recordId;
    public String kana;

    /**
     * Construit l'enregistrement depuis le curseur
     */
    public KanaRecord(Cursor cursor) {

        // The cursor must be positioned on a row; if either column is missing, an
        // IllegalArgumentException is thrown.
        recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        kana = cursor.getString(cursor.getColumnIndexOrThrow("kana"));
    }

    /**
     * Getters
     */

    public String getKana() {
        return (kana);
    }
    public long getRecordId() {
        return (recordId);
    }

}
