/*
 * Holds one lesson row with French, English and translated variants of its title, introduction,
 * detail and keywords, plus the integer columns grade, synthese, ordre and premium. Only the three
 * introduction fields are decrypted in the constructor; every other field keeps its stored value.
 * getTitle chooses a title by language code and falls back to English when the translated title is
 * empty.
 */
package app.db.model;

import android.database.Cursor;

import app.display.AesHexDecrypter;

public class Lesson2 {
    public long recordId;
    public String titleFr;
    public String titleEn;
    public String titleTrad;
    public String introFr;
    public String introEn;
    public String introTrad;
    public String detailFr;
    public String detailEn;
    public String detailTrad;
    public String keywordsFr;
    public String keywordsEn;
    public String keywordsTrad;
    public int grade;
    public int synthese;
    public int order;
    public int premium;

    public Lesson2(Cursor cursor) {
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        titleFr = cursor.getString(cursor.getColumnIndexOrThrow("titre_fr"));
        titleEn = cursor.getString(cursor.getColumnIndexOrThrow("titre_en"));
        titleTrad = cursor.getString(cursor.getColumnIndexOrThrow("titre_trad"));
        introFr = cursor.getString(cursor.getColumnIndexOrThrow("introduction_fr"));
        introEn = cursor.getString(cursor.getColumnIndexOrThrow("introduction_en"));
        introTrad = cursor.getString(cursor.getColumnIndexOrThrow("introduction_trad"));
        detailFr = cursor.getString(cursor.getColumnIndexOrThrow("detail_fr"));
        detailEn = cursor.getString(cursor.getColumnIndexOrThrow("detail_en"));
        detailTrad = cursor.getString(cursor.getColumnIndexOrThrow("detail_trad"));
        keywordsFr = cursor.getString(cursor.getColumnIndexOrThrow("keywords_fr"));
        keywordsEn = cursor.getString(cursor.getColumnIndexOrThrow("keywords_en"));
        keywordsTrad = cursor.getString(cursor.getColumnIndexOrThrow("keywords_trad"));
        grade = cursor.getInt(cursor.getColumnIndexOrThrow("grade"));
        synthese = cursor.getInt(cursor.getColumnIndexOrThrow("synthese"));
        order = cursor.getInt(cursor.getColumnIndexOrThrow("ordre"));
        premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium"));

        // Introductions are decrypted in the order French, English, translated. An exception on
        // one leaves it and those after it raw. Empty values skip the decrypter.
        try {
            introFr = introFr.length() > 0 ? new String(aesHexDecrypter.decrypt(introFr)) : introFr;
            introEn = introEn.length() > 0 ? new String(aesHexDecrypter.decrypt(introEn)) : introEn;
            introTrad = introTrad.length() > 0 ? new String(aesHexDecrypter.decrypt(introTrad)) : introTrad;
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Example: "fr" gives titleFr and "en" gives titleEn. "ja" gives titleTrad unless it is empty,
     * in which case it gives titleEn. The lang argument must be non-null.
     */
    public String getTitle(String lang) {
        if (lang.equals("fr"))
            return getTitleFr();
        if (lang.equals("en"))
            return getTitleEn();
        else if (!this.titleTrad.isEmpty())
            return getTitleTrad();
        else
            return getTitleEn();
    }

    /**
     * @return the detailEn
     */
    public String getDetailEn() {
        return detailEn;
    }

    /**
     * @return the detailFr
     */
    public String getDetailFr() {
        return detailFr;
    }

    /**
     * @return the detailTrad
     */
    public String getDetailTrad() {
        return detailTrad;
    }

    /**
     * @return the id
     */
    public long getId() {
        // Returns the value read from the _id column.
        return recordId;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @return the premium flag
     */
    public int getPremium() {
        return premium;
    }

    public String getKeywords(String lang) {
        if (lang.equals("fr"))
            return getTitleFr();
        if (lang.equals("en"))
            return getTitleEn();
        else if (!this.titleTrad.isEmpty())
            return getTitleTrad();
        else
            return getTitleEn();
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

    /**
     * @return the titleTrad
     */
    public String getTitleTrad() {
        return titleTrad;
    }
}
