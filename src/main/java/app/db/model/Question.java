/*
 * Holds one quiz question row: the question text and six answer choices, each in French, English
 * and a translated variant, plus the owning lesson id and the integer answer column. Nothing here
 * is decrypted; every column is kept exactly as read. getQuestion and getChoice resolve text by
 * language code with the same rule: "fr" and "en" select their own column, and any other code uses
 * the translated column when it is non-empty, else English.
 */
package app.db.model;

import android.database.Cursor;

public class Question {
    public long recordId;
    public long lessonId;
    public String questionFr;
    public String questionEn;
    public String questionTrad;
    public String choice1Fr;
    public String choice1En;
    public String choice2Fr;
    public String choice2En;
    public String choice3Fr;
    public String choice3En;
    public String choice4Fr;
    public String choice4En;
    public String choice5Fr;
    public String choice5En;
    public String choice6Fr;
    public String choice6En;
    public String choice1Trad;
    public String choice2Trad;
    public String choice3Trad;
    public String choice4Trad;
    public String choice5Trad;
    public String choice6Trad;
    public int answer;

    /**
     * Every column from question_fr through choix_6_trad must be present in the cursor, or
     * getColumnIndexOrThrow throws IllegalArgumentException and no Question is built.
     */
    public Question(Cursor cursor) {
        recordId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        lessonId = cursor.getLong(cursor.getColumnIndexOrThrow("leconId"));
        questionFr = cursor.getString(cursor.getColumnIndexOrThrow("question_fr"));
        questionEn = cursor.getString(cursor.getColumnIndexOrThrow("question_en"));
        questionTrad = cursor.getString(cursor.getColumnIndexOrThrow("question_trad"));
        choice1Fr = cursor.getString(cursor.getColumnIndexOrThrow("choix_1_fr"));
        choice1En = cursor.getString(cursor.getColumnIndexOrThrow("choix_1_en"));
        choice2Fr = cursor.getString(cursor.getColumnIndexOrThrow("choix_2_fr"));
        choice2En = cursor.getString(cursor.getColumnIndexOrThrow("choix_2_en"));
        choice3Fr = cursor.getString(cursor.getColumnIndexOrThrow("choix_3_fr"));
        choice3En = cursor.getString(cursor.getColumnIndexOrThrow("choix_3_en"));
        choice4Fr = cursor.getString(cursor.getColumnIndexOrThrow("choix_4_fr"));
        choice4En = cursor.getString(cursor.getColumnIndexOrThrow("choix_4_en"));
        choice5Fr = cursor.getString(cursor.getColumnIndexOrThrow("choix_5_fr"));
        choice5En = cursor.getString(cursor.getColumnIndexOrThrow("choix_5_en"));
        choice6Fr = cursor.getString(cursor.getColumnIndexOrThrow("choix_6_fr"));
        choice6En = cursor.getString(cursor.getColumnIndexOrThrow("choix_6_en"));
        choice1Trad = cursor.getString(cursor.getColumnIndexOrThrow("choix_1_trad"));
        choice2Trad = cursor.getString(cursor.getColumnIndexOrThrow("choix_2_trad"));
        choice3Trad = cursor.getString(cursor.getColumnIndexOrThrow("choix_3_trad"));
        choice4Trad = cursor.getString(cursor.getColumnIndexOrThrow("choix_4_trad"));
        choice5Trad = cursor.getString(cursor.getColumnIndexOrThrow("choix_5_trad"));
        choice6Trad = cursor.getString(cursor.getColumnIndexOrThrow("choix_6_trad"));
        answer = cursor.getInt(cursor.getColumnIndexOrThrow("reponse"));
    }

    /**
     * choiceNumber is one-based, and only 1 to 6 are valid. Anything else, such as 0 or 7, returns
     * an empty string rather than failing. Example: getChoice(3, "de") returns choice3Trad if it
     * is non-empty, otherwise choice3En.
     */
    public String getChoice(int choiceNumber, String lang) {
        switch (choiceNumber)
        {
            case 1:
                return lang.equals("fr") ? choice1Fr : (lang.equals("en") ? choice1En : (!this.choice1Trad.isEmpty() ? this.choice1Trad : this.choice1En));
            case 2:
                return lang.equals("fr") ? choice2Fr : (lang.equals("en") ? choice2En : (!this.choice2Trad.isEmpty() ? this.choice2Trad : this.choice2En));
            case 3:
                return lang.equals("fr") ? choice3Fr : (lang.equals("en") ? choice3En : (!this.choice3Trad.isEmpty() ? this.choice3Trad : this.choice3En));
            case 4:
                return lang.equals("fr") ? choice4Fr : (lang.equals("en") ? choice4En : (!this.choice4Trad.isEmpty() ? this.choice4Trad : this.choice4En));
            case 5:
                return lang.equals("fr") ? choice5Fr : (lang.equals("en") ? choice5En : (!this.choice5Trad.isEmpty() ? this.choice5Trad : this.choice5En));
            case 6:
                return lang.equals("fr") ? choice6Fr : (lang.equals("en") ? choice6En : (!this.choice6Trad.isEmpty() ? this.choice6Trad : this.choice6En));
            default:
                return "";
        }
    }

    public String getQuestion(String lang) {
        // The French and English branches never read questionTrad, so only other language codes
        // depend on it.
        return lang.equals("fr") ? questionFr : (lang.equals("en") ? questionEn : (!this.questionTrad.isEmpty() ? this.questionTrad : this.questionEn));
    }

    /**
     * @return the id
     */
    public long getId() {
        return recordId;
    }

    /**
     * @return the answer
     */
    public int getAnswer() {
        // Raw integer from the reponse column; nothing here checks it against the six choice
        // numbers.
        return answer;
    }
}
