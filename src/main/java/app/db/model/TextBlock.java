/*
 * Builds one text block of a lesson from a cursor row. It decrypts the title and text unless the
 * stored title marks a quiz or audiobook block, then rewrites the stored site address in the text
 * to the base URL that JaSenseiApplication supplies.
 */
package app.db.model;

import android.database.Cursor;

import app.display.AesHexDecrypter;

import com.dorrevio.android.jasensei.JaSenseiApplication;

public class TextBlock {
    public long recordId;
    public long lessonId;
    public String language;
    public String title;
    public String text;
    public int number;

    public TextBlock(Cursor cursor) {
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        lessonId = cursor.getLong(cursor.getColumnIndexOrThrow("leconId"));
        language = cursor.getString(cursor.getColumnIndexOrThrow("langue"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("titre"));
        text = cursor.getString(cursor.getColumnIndexOrThrow("texte"));
        number = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));

        try {
            // The check runs on the stored title before any decryption, so only blocks whose
            // stored title is exactly "Quiz" or "JA Audiobook" stay plain. A decryption failure
            // leaves the title or text raw.
            if (!title.equals("Quiz") && !title.equals("JA Audiobook")) {
                title = title.length() > 0 ? new String(aesHexDecrypter.decrypt(title)) : title;
                text = text.length() > 0 ? new String(aesHexDecrypter.decrypt(text)) : text;
            }
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
        // Replace the stored site address with the configured base web address
        String baseWeb = JaSenseiApplication.getBaseUrl();
        // replaceAll treats its first argument as a regular expression and replaces every match.
        // It runs for every block, quiz and audiobook blocks included.
        text = text.replaceAll("http://www.sample-site.example", baseWeb);
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }
}
