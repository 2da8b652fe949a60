/*
 * Builds one dictionary word from a cursor row and decodes its encoded text columns in place,
 * using a fresh decrypter and character mapper for each construction. The getters then return the
 * decoded values. The language-aware getters pick the French field for "fr" and the English one
 * for any other code.
 */
package app.vocabulary;

import android.database.Cursor;

import app.display.AesHexDecrypter;
import app.display.CharMapper;

public class Word {
    public Long wordId;
    /**
     * After construction, familleFr/En, kanjiNumeric, commentaireFr/En, phrases and exercices hold
     * decrypter output; romajiNumeric and exemplesFr/En hold CharMapper output; the other strings
     * hold the raw column text.
     */
    public String kanji, kana, romaji, categorieFr, categorieEn, familleFr, familleEn, phrases, exemplesFr, exemplesEn, exercices, kanjiNumeric, romajiNumeric, commentaireFr, commentaireEn;
    public String code;
    public int right, wrong, favorite;

    /**
     * Every column is required: getColumnIndexOrThrow throws IllegalArgumentException if any is
     * absent, before any decoding starts.
     */
    public Word(Cursor cursor) {
        AesHexDecrypter decrypter = new AesHexDecrypter();
        CharMapper charm = new CharMapper();
        wordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        kanji = cursor.getString(cursor.getColumnIndexOrThrow("kanji"));
        kana = cursor.getString(cursor.getColumnIndexOrThrow("kana"));
        romaji = cursor.getString(cursor.getColumnIndexOrThrow("romaji"));
        code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
        categorieFr = cursor.getString(cursor.getColumnIndexOrThrow("categorie_fr"));
        categorieEn = cursor.getString(cursor.getColumnIndexOrThrow("categorie_en"));
        familleFr = cursor.getString(cursor.getColumnIndexOrThrow("famille_fr"));
        familleEn = cursor.getString(cursor.getColumnIndexOrThrow("famille_en"));
        kanjiNumeric = cursor.getString(cursor.getColumnIndexOrThrow("kanji_numeric"));
        romajiNumeric = cursor.getString(cursor.getColumnIndexOrThrow("romaji_numeric"));
        commentaireFr = cursor.getString(cursor.getColumnIndexOrThrow("commentaire_fr"));
        commentaireEn = cursor.getString(cursor.getColumnIndexOrThrow("commentaire_en"));
        phrases = cursor.getString(cursor.getColumnIndexOrThrow("phrases"));
        exemplesFr = cursor.getString(cursor.getColumnIndexOrThrow("exemples_fr"));
        exemplesEn = cursor.getString(cursor.getColumnIndexOrThrow("exemples_en"));
        exercices = cursor.getString(cursor.getColumnIndexOrThrow("exercices"));
        right = cursor.getInt(cursor.getColumnIndexOrThrow("right"));
        wrong = cursor.getInt(cursor.getColumnIndexOrThrow("wrong"));
        favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
        // Several columns are stored encoded and are decoded here when not empty
        try {
            if (familleFr.length() > 0) familleFr = new String(decrypter.decrypt(familleFr));
            if (familleEn.length() > 0) familleEn = new String(decrypter.decrypt(familleEn));
            if (kanjiNumeric.length() > 0) kanjiNumeric = new String(decrypter.decrypt(kanjiNumeric));
            // romajiNumeric and the two example fields go through CharMapper.decodeString with a
            // second argument of 0 rather than through the decrypter.
            if (romajiNumeric.length() > 0) romajiNumeric = new String(charm.decodeString(romajiNumeric, 0));
            if (commentaireFr.length() > 0) commentaireFr = new String(decrypter.decrypt(commentaireFr));
            if (commentaireEn.length() > 0) commentaireEn = new String(decrypter.decrypt(commentaireEn));
            if (phrases.length() > 0) phrases = new String(decrypter.decrypt(phrases));
            if ((exemplesFr.length() > 0)) exemplesFr = new String(charm.decodeString(exemplesFr, 0));
            if ((exemplesEn.length() > 0)) exemplesEn = new String(charm.decodeString(exemplesEn, 0));
            if (exercices.length() > 0) exercices = new String(decrypter.decrypt(exercices));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getCategorieEn() {
        return categorieEn;
    }

    public String getCategorieFr() {
        return categorieFr;
    }

    /**
     * Any code other than "fr", such as "en" or "de", returns the English category; a null code
     * throws NullPointerException.
     */
    public String getCategorie(String user_language) {
        if (user_language.equals("fr")) {
            return getCategorieFr();
        } else {
            return getCategorieEn();
        }
    }

    /**
     * Uses the same choice rule as getCategorie but reads the fields directly.
     */
    public String getFamille(String user_language) {
        if (user_language.equals("fr")) {
            return familleFr;
        } else {
            return familleEn;
        }
    }

    public String getCommentaireEn() {
        return commentaireEn;
    }

    public String getCommentaireFr() {
        return commentaireFr;
    }

    public Long getWordId() {
        return wordId;
    }

    /**
     * Same rule: "fr" gives the decoded French examples, and any other code gives the English
     * ones.
     */
    public String getExemples(String user_language) {
        if (user_language.equals("fr")) {
            return getExemplesFr();
        } else {
            return getExemplesEn();
        }
    }

    public String getExemplesEn() {
        return exemplesEn;
    }

    public String getExemplesFr() {
        return exemplesFr;
    }

    public String getKana() {
        return kana;
    }

    public String getKanji() {
        return kanji;
    }

    public String getKanjiNumeric() {
        return kanjiNumeric;
    }

    public String getPhrases() {
        return phrases;
    }

    public String getRomaji() {
        return romaji;
    }

    public String getRomajiNumeric() {
        return romajiNumeric;
    }
}
