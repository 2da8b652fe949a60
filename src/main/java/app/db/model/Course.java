/*
 * Maps one cursor row into a course record: it reads the id, data, two titles and credits by
 * column name, then decrypts the data column through AesHexDecrypter.
 */
package app.db.model;

import android.database.Cursor;

import app.display.AesHexDecrypter;

public class Course {
    public long recordId;
    public String data;
    public String titleFr;
    public String titleEn;
    public String credits;

    public Course(Cursor cursor) {
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is absent, so the
        // cursor must sit on a row whose projection has all five columns.
        recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        data = cursor.getString(cursor.getColumnIndexOrThrow("donnees"));
        titleFr = cursor.getString(cursor.getColumnIndexOrThrow("titre_fr"));
        titleEn = cursor.getString(cursor.getColumnIndexOrThrow("titre_en"));
        credits = cursor.getString(cursor.getColumnIndexOrThrow("credits"));

        try {
            // An empty data value is kept as is and is never handed to the decrypter. If
            // decryption throws, or a null data makes length() throw, the exception is printed and
            // data keeps the raw column value.
            data = data.length() > 0 ? new String(aesHexDecrypter.decrypt(data)) : data;
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the credits
     */
    public String getCredits() {
        return credits;
    }

    /**
     * @return the data
     */
    public String getData() {
        return data;
    }

    /**
     * @return the titleEn
     */
    public String getTitleEn() {
        return titleEn;
    }

    /**
     * @return the titleFr
     */
    public String getTitleFr() {
        return titleFr;
    }
}
