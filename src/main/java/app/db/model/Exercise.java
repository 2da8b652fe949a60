/*
 * Builds one exercise from the current cursor row. Ids, language and state are kept as stored,
 * while the statement, the correction and their translations are decrypted in the constructor.
 * getStatementFor and getCorrectionFor pick the text to show for a language code and fall back to
 * the untranslated text when no translation exists.
 */
package app.db.model;

import android.database.Cursor;

import app.display.AesHexDecrypter;

public class Exercise {
    public long recordId;
    public long lessonId;
    public String language;
    public String statement;
    public String statementTranslation;
    public String correction;
    public String correctionTranslation;
    public int state;

    public Exercise(Cursor cursor){
        AesHexDecrypter aesHexDecrypter = new AesHexDecrypter();
        recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        lessonId = cursor.getLong(cursor.getColumnIndexOrThrow("leconId"));
        language = cursor.getString(cursor.getColumnIndexOrThrow("langue"));
        statement = cursor.getString(cursor.getColumnIndexOrThrow("enonce"));
        statementTranslation = cursor.getString(cursor.getColumnIndexOrThrow("enonce_trad"));
        correction = cursor.getString(cursor.getColumnIndexOrThrow("correction"));
        correctionTranslation = cursor.getString(cursor.getColumnIndexOrThrow("correction_trad"));
        state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));


        // The four texts are decrypted in this order inside one try. A failure on one leaves it,
        // and every field after it, holding the raw column value, while the earlier ones stay
        // decrypted. Empty strings are never passed to the decrypter.
        try {
            statement = statement.length() > 0 ? new String(aesHexDecrypter.decrypt(statement)) : statement;
            correction = correction.length() > 0 ? new String(aesHexDecrypter.decrypt(correction)) : correction;
            statementTranslation = statementTranslation.length() > 0 ? new String(aesHexDecrypter.decrypt(statementTranslation)) : statementTranslation;
            correctionTranslation = correctionTranslation.length() > 0 ? new String(aesHexDecrypter.decrypt(correctionTranslation)) : correctionTranslation;
        }catch(IllegalArgumentException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return the correction
     */
    public String getCorrection() {
        return correction;
    }

    /**
     * @return the correction
     */
    public String getCorrectionFor(String lang) {
        // Both "fr" and "en" return the primary correction. Any other code, for example "ja",
        // returns correctionTranslation when it is non-empty and the primary correction otherwise.
        // A null lang throws NullPointerException on equals.
        if(lang.equals("fr"))
            return getCorrection();
        if(lang.equals("en"))
            return getCorrection();
        else if(!this.getCorrectionTranslation().isEmpty())
            return getCorrectionTranslation();
        else
            return getCorrection();
    }

    /**
     * @return the correctionTranslation
     */
    public String getCorrectionTranslation() {
        return correctionTranslation;
    }

    /**
     * @return the statement
     */
    public String getStatement() {
        return statement;
    }

    /**
     * @return the statement
     */
    public String getStatementFor(String lang) {
        // Same selection rule as getCorrectionFor, applied to statement and statementTranslation.
        if(lang.equals("fr"))
            return getStatement();
        if(lang.equals("en"))
            return getStatement();
        else if(!this.getStatementTranslation().isEmpty())
            return getStatementTranslation();
        else
            return getStatement();
    }

    /**
     * @return the statementTranslation
     */
    public String getStatementTranslation() {
        return statementTranslation;
    }
}
