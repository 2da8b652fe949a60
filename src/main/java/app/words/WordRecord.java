/*
 * Reads one word row from a Cursor, decrypting its three content columns with AesHexDecrypter, and
 * returns its title or content for a display language. With a null cursor every field stays null,
 * and getContent and getTitle then throw NullPointerException.
 */
package app.words;

import android.database.Cursor;

import app.display.AesHexDecrypter;

public class WordRecord
{
    public String titleEn;
    public String titleFr;
    public String titleTrad;
    public String contentEn;
    public String contentFr;
    public String contentTrad;
    public Long id;

    public WordRecord(Cursor cursor)
    {
        AesHexDecrypter decrypter = new AesHexDecrypter();
        if(cursor != null)
        {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            titleEn = cursor.getString(cursor.getColumnIndexOrThrow("titre_en"));
            titleFr = cursor.getString(cursor.getColumnIndexOrThrow("titre_fr"));
            titleTrad = cursor.getString(cursor.getColumnIndexOrThrow("titre_trad"));
            contentEn = cursor.getString(cursor.getColumnIndexOrThrow("contenu_en"));
            contentFr = cursor.getString(cursor.getColumnIndexOrThrow("contenu_fr"));
            contentTrad = cursor.getString(cursor.getColumnIndexOrThrow("contenu_trad"));

            // Empty strings are not passed to the decrypter. Fields are decrypted in order and one
            // catch covers all three, so if French fails, English is already decrypted while
            // French and traditional keep their stored text.
            try {
                //decrypt content fields
                this.contentEn = this.contentEn.length() > 0 ? new String(decrypter.decrypt(this.contentEn)) : this.contentEn;
                this.contentFr = this.contentFr.length() > 0 ? new String(decrypter.decrypt(this.contentFr)) : this.contentFr;
                this.contentTrad = this.contentTrad.length() > 0 ? new String(decrypter.decrypt(this.contentTrad)) : this.contentTrad;

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Return content depending on currently selected display language
     */
    public String getContent(String language)
    {
        String emptyString = "";
        // "fr" and "en" pick their own field, and any other code uses the traditional field,
        // falling back to English only when it is empty. The empty check runs before trimming, so
        // a whitespace-only value such as "  " returns "" instead of falling back.
        if(language.equals("fr"))
        {
            emptyString = contentFr.trim();
        }
        else if(language.equals("en"))
        {
            emptyString = contentEn.trim();
        }
        else
        {
            emptyString = (!contentTrad.isEmpty()) ? contentTrad.trim() : contentEn.trim();
        }
        return emptyString;
    }

    public Long getId() {
        return id;
    }

    /**
     * Return title depending on currently selected display language
     */
    public String getTitle(String language)
    {
        String emptyString = "";

        // Same language choice and fallback as getContent, applied to the titles.
        if(language.equals("fr"))
        {
            emptyString = titleFr.trim();
        }
        else if(language.equals("en"))
        {
            emptyString = titleEn.trim();
        }
        else
        {
            emptyString = (!titleTrad.isEmpty()) ? titleTrad.trim() : titleEn.trim();
        }
        return emptyString;
    }
}
