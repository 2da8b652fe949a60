/*
 * Loads one situation row from a Cursor: French, English and translated titles, plus scripts and
 * vocabulary pages for each difficulty, and the premium and favorite ints. When allowEncryption is
 * false, the stored text fields are passed through AesHexDecrypter and turned into plain strings;
 * passing true keeps the values exactly as read. Getters expose most fields, and favorite is the
 * only field with a setter.
 */
package quiz.model;

import android.database.Cursor;

import app.display.AesHexDecrypter;

public class SituationRecord {
    public long id;
    public String titleTrad;
    public String titleFr;
    public String titleEn;
    public String scriptEasy;
    public String scriptMedium;
    public String scriptHard;
    public String vocEasyFr;
    public String vocEasyEn;
    public String vocEasyTrad;
    public String vocMediumFr;
    public String vocMediumEn;
    public String vocMediumTrad;
    public String vocHardFr;
    public String vocHardEn;
    public String vocHardTrad;
    public int premium;
    public int favorite;

    public SituationRecord(Cursor cursor, boolean allowEncryption) {
        AesHexDecrypter decrypter = new AesHexDecrypter();

        this.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        this.titleFr = cursor.getString(cursor.getColumnIndexOrThrow("intitule_fr"));
        this.titleEn = cursor.getString(cursor.getColumnIndexOrThrow("intitule_en"));
        this.titleTrad = cursor.getString(cursor.getColumnIndexOrThrow("intitule_trad"));
        this.scriptEasy = cursor.getString(cursor.getColumnIndexOrThrow("script_facile"));
        this.scriptMedium = cursor.getString(cursor.getColumnIndexOrThrow("script_moyen"));
        this.scriptHard = cursor.getString(cursor.getColumnIndexOrThrow("script_difficile"));
        this.vocEasyFr = cursor.getString(cursor.getColumnIndexOrThrow("voc_page_facile_fr"));
        this.vocMediumFr = cursor.getString(cursor.getColumnIndexOrThrow("voc_page_moyen_fr"));
        this.vocHardFr = cursor.getString(cursor.getColumnIndexOrThrow("voc_page_difficile_fr"));
        this.vocEasyEn = cursor.getString(cursor.getColumnIndexOrThrow("voc_page_facile_en"));
        this.vocMediumEn = cursor.getString(cursor.getColumnIndexOrThrow("voc_page_moyen_en"));
        this.vocHardEn = cursor.getString(cursor.getColumnIndexOrThrow("voc_page_difficile_en"));
        this.vocEasyTrad = cursor.getString(cursor.getColumnIndexOrThrow("voc_page_facile_trad"));
        this.vocMediumTrad = cursor.getString(cursor.getColumnIndexOrThrow("voc_page_moyen_trad"));
        this.vocHardTrad = cursor.getString(cursor.getColumnIndexOrThrow("voc_page_difficile_trad"));
        this.premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium"));
        this.favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));

        //Decrypt strings
        if (!allowEncryption) {
            try {
                // Empty strings are kept as they are and never reach the decrypter. A null field
                // makes length() throw NullPointerException, which the generic catch below
                // absorbs.
                this.scriptEasy = this.scriptEasy.length() > 0 ? new String(decrypter.decrypt(this.scriptEasy)) : this.scriptEasy;
                this.scriptMedium = this.scriptMedium.length() > 0 ? new String(decrypter.decrypt(this.scriptMedium)) : this.scriptMedium;
                this.scriptHard = this.scriptHard.length() > 0 ? new String(decrypter.decrypt(this.scriptHard)) : this.scriptHard;
                this.vocEasyFr = this.vocEasyFr.length() > 0 ? new String(decrypter.decrypt(this.vocEasyFr)) : this.vocEasyFr;
                this.vocMediumFr = this.vocMediumFr.length() > 0 ? new String(decrypter.decrypt(this.vocMediumFr)) : this.vocMediumFr;
                this.vocHardFr = this.vocHardFr.length() > 0 ? new String(decrypter.decrypt(this.vocHardFr)) : this.vocHardFr;
                this.vocEasyEn = this.vocEasyEn.length() > 0 ? new String(decrypter.decrypt(this.vocEasyEn)) : this.vocEasyEn;
                this.vocMediumEn = this.vocMediumEn.length() > 0 ? new String(decrypter.decrypt(this.vocMediumEn)) : this.vocMediumEn;
                this.vocHardEn = this.vocHardEn.length() > 0 ? new String(decrypter.decrypt(this.vocHardEn)) : this.vocHardEn;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getFavorite() {
        return this.favorite;
    }

    public String getTitleEn() {
        return this.titleEn;
    }

    public String getTitleFr() {
        return this.titleFr;
    }

    public int getPremium() {
        return this.premium;
    }

    public String getScriptHard() {
        return this.scriptHard;
    }

    public String getScriptEasy() {
        return this.scriptEasy;
    }

    public String getScriptMedium() {
        return this.scriptMedium;
    }

    public long getId() {
        return id;
    }

    public String getVocHardEn() {
        return this.vocHardEn;
    }

    public String getVocHardFr() {
        return this.vocHardFr;
    }

    public String getVocEasyEn() {
        return this.vocEasyEn;
    }

    public String getVocEasyFr() {
        return this.vocEasyFr;
    }

    public String getVocMediumEn() {
        return this.vocMediumEn;
    }
    public String getVocMediumFr() {
        return this.vocMediumFr;
    }

    /**
     * Updates only this object's field.
     */
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
}
