/*
 * Model of one lesson row, with a title, situation text, explanation title and text, and keywords,
 * each in French, English and a translated variant, plus an order and a free flag. The cursor
 * constructor copies every column. Unless told not to, it also decrypts the situation and
 * explanation texts and swaps a fixed site address in them for the application's base URL. The
 * language getters share one rule: "fr" and "en" pick their field, and any other code picks the
 * translated field, or English when that is empty.
 */
package app.lesson2;

import android.database.Cursor;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import app.display.AesHexDecrypter;

public class Lesson2 {
  public long rowId;

  public String titleFr;

  public String titleEn;

  public String titleTrad;

  public String situationTextFr;

  public String situationTextEn;

  public String situationTextTrad;

  public String explanationTitleFr;

  public String explanationTitleEn;

  public String explanationTitleTrad;

  public String explanationTextFr;

  public String explanationTextEn;

  public String explanationTextTrad;

  public String keywordsFr;

  public String keywordsEn;

  public String keywordsTrad;

  public int order;

  public int free;

  /**
   * Fields stay null or zero until set, so a language getter called with a code other than fr or
   * en throws NullPointerException unless the matching translated field is set first.
   */
  public Lesson2() {}

  public int getFree() {
    return free;
  }

  public int getOrder() {
    return order;
  }

  /**
   * Retourner le texte de la situation dans la bonne langue
   *
   * @param lang fr ou en
   * @return le texte de la situation dans la bonne langue
   */
  public String getSituationText(String lang) {
    // The comparison is case-sensitive and lang must not be null; for example "de" with
    // situationTextTrad "" returns situationTextEn, while a null translated field throws
    // NullPointerException.
    if (lang.equals("fr")) {
      return situationTextFr;
    } else if (lang.equals("en")) {
      return situationTextEn;
    } else {
      if (!situationTextTrad.isEmpty()) {
        return situationTextTrad;
      } else {
        return situationTextEn;
      }
    }
  }

  /**
   * Retourner le texte d'explication dans la bonne langue
   *
   * @param lang fr ou en
   * @return le texte d'explication dans la bonne langue
   */
  public String getExplanationText(String lang) {
    if (lang.equals("fr")) {
      return explanationTextFr;
    } else if (lang.equals("en")) {
      return explanationTextEn;
    } else {
      if (!explanationTextTrad.isEmpty()) {
        return explanationTextTrad;
      } else {
        return explanationTextEn;
      }
    }
  }

  public long getRowId() {
    return rowId;
  }

  /**
   * Retourner le titre de la leçon dans sa langue
   *
   * @param lang fr ou en
   * @return le titre de la leçon dans sa langue
   */
  public String getTitle(String lang) {
    // Same selection as getSituationText, applied to the title fields, which the constructor never
    // decrypts.
    if (lang.equals("fr")) {
      return titleFr;
    } else if (lang.equals("en")) {
      return titleEn;
    } else {
      if (!titleTrad.isEmpty()) {
        return titleTrad;
      } else {
        return titleEn;
      }
    }
  }

  public void setFree(int free) {
    this.free = free;
  }

  public void setOrder(int order) {
    this.order = order;
  }

  public void setRowId(long rowId) {
    this.rowId = rowId;
  }

  public void setTitleEn(String n) {
    titleEn = n;
  }

  public void setTitleFr(String n) {
    titleFr = n;
  }

  public void setTitleTrad(String n) {
    titleTrad = n;
  }

  /**
   * Objet modèle des leçons
   *
   * @param c le curseur à utiliser
   * @param preventDecrypt true si on ne doit pas déchiffrer les textes
   */
  public Lesson2(Cursor c, boolean preventDecrypt) {
    // One decrypter serves all six text fields below, and it is used only when preventDecrypt is
    // false.
    AesHexDecrypter decr = new AesHexDecrypter();
    // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so the cursor
    // must carry every column named below and be positioned on a row.
    rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
    titleFr = c.getString(c.getColumnIndexOrThrow("titre_fr"));
    titleEn = c.getString(c.getColumnIndexOrThrow("titre_en"));
    titleTrad = c.getString(c.getColumnIndexOrThrow("titre_trad"));
    situationTextFr =
        c.getString(c.getColumnIndexOrThrow("texte_situation_fr"));
    situationTextEn =
        c.getString(c.getColumnIndexOrThrow("texte_situation_en"));
    situationTextTrad =
        c.getString(c.getColumnIndexOrThrow("texte_situation_trad"));
    explanationTitleFr =
        c.getString(c.getColumnIndexOrThrow("titre_explication_fr"));
    explanationTitleEn =
        c.getString(c.getColumnIndexOrThrow("titre_explication_en"));
    explanationTitleTrad =
        c.getString(c.getColumnIndexOrThrow("titre_explication_trad"));
    explanationTextFr =
        c.getString(c.getColumnIndexOrThrow("texte_explication_fr"));
    explanationTextEn =
        c.getString(c.getColumnIndexOrThrow("texte_explication_en"));
    explanationTextTrad =
        c.getString(c.getColumnIndexOrThrow("texte_explication_trad"));
    keywordsFr = c.getString(c.getColumnIndexOrThrow("keywords_fr"));
    keywordsEn = c.getString(c.getColumnIndexOrThrow("keywords_en"));
    keywordsTrad = c.getString(c.getColumnIndexOrThrow("keywords_trad"));
    order = c.getInt(c.getColumnIndexOrThrow("ordre"));
    free = c.getInt(c.getColumnIndexOrThrow("free"));

    // Only the situation and explanation texts are decrypted and rewritten; titles, explanation
    // titles and keywords keep their stored values, and preventDecrypt true leaves every field as
    // read.
    if (!preventDecrypt) {
      try {
        // Empty strings skip decryption and stay empty, while a null column value throws
        // NullPointerException here, which the catch below absorbs.
        situationTextFr =
            situationTextFr.length() > 0 ? new String(decr.decrypt(situationTextFr))
                                         : situationTextFr;
        situationTextEn =
            situationTextEn.length() > 0 ? new String(decr.decrypt(situationTextEn))
                                         : situationTextEn;
        situationTextTrad =
            situationTextTrad.length() > 0 ? new String(decr.decrypt(situationTextTrad))
                                           : situationTextTrad;
        explanationTextFr =
            explanationTextFr.length() > 0 ? new String(decr.decrypt(explanationTextFr))
                                           : explanationTextFr;
        explanationTextEn =
            explanationTextEn.length() > 0 ? new String(decr.decrypt(explanationTextEn))
                                           : explanationTextEn;
        explanationTextTrad =
            explanationTextTrad.length() > 0 ? new String(decr.decrypt(explanationTextTrad))
                                             : explanationTextTrad;
        // Runs only after all six decryptions succeed; if one fails, fields already decrypted keep
        // their plain text, later ones stay encrypted, and no address is rewritten.
        String baseUrl = JaSenseiApplication.getBaseUrl();
        // replaceAll reads the first argument as a regular expression and baseUrl as a replacement
        // string, swapping every occurrence.
        situationTextFr =
            situationTextFr.replaceAll("http://www.site.example", baseUrl);
        situationTextEn =
            situationTextEn.replaceAll("http://www.site.example", baseUrl);
        situationTextTrad =
            situationTextTrad.replaceAll("http://www.site.example", baseUrl);
        explanationTextFr =
            explanationTextFr.replaceAll("http://www.site.example", baseUrl);
        explanationTextEn =
            explanationTextEn.replaceAll("http://www.site.example", baseUrl);
        explanationTextTrad =
            explanationTextTrad.replaceAll("http://www.site.example", baseUrl);

      } catch (IllegalArgumentException e) {
        // Errors are only printed, and the object is still built with whatever mix of decrypted
        // and stored text existed when the failure hit.
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
