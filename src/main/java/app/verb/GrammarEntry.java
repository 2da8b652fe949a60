/*
 * Copies one cursor row of grammar data into public fields and splits its pipe-separated id column
 * into a list of Long ids. The localized getters choose the French, English or translated column
 * from a UI language code and fall back to English when the chosen text is empty. With a null
 * cursor every field keeps its default, so the object fields, including gramIdList, are null.
 */
package app.verb;

import android.database.Cursor;

import java.util.ArrayList;

/**
 * Grammar entry read from a database cursor
 */
public class GrammarEntry {

    /**
     * Boxed Longs that are null only when the constructor got a null cursor.
     */
    public Long rowId, order;
    public String code, categoryEn, categoryFr, categoryTrad, formEn, formFr, formTrad, gramIds, tenseEn, tenseFr, tenseTrad,
            levelEn, levelFr, levelTrad, meaningEn, meaningFr, meaningTrad;
    public boolean essential;
    /**
     * Raw type; the constructor fills it with Long values only.
     */
    public ArrayList gramIdList;

    public GrammarEntry(Cursor cursor) {
        if(cursor != null) {
            // The cursor must already sit on a row, since nothing here moves it.
            // getColumnIndexOrThrow throws IllegalArgumentException as soon as any listed column
            // is absent.
            rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            order = cursor.getLong(cursor.getColumnIndexOrThrow("ordre"));
            code = cursor.getString(cursor.getColumnIndexOrThrow("code"));
            categoryEn = cursor.getString(cursor.getColumnIndexOrThrow("cat_en"));
            categoryFr = cursor.getString(cursor.getColumnIndexOrThrow("cat_fr"));
            categoryTrad = cursor.getString(cursor.getColumnIndexOrThrow("cat_trad"));
            formEn = cursor.getString(cursor.getColumnIndexOrThrow("form_en"));
            formFr = cursor.getString(cursor.getColumnIndexOrThrow("form_fr"));
            formTrad = cursor.getString(cursor.getColumnIndexOrThrow("form_trad"));
            tenseEn = cursor.getString(cursor.getColumnIndexOrThrow("tense_en"));
            tenseFr = cursor.getString(cursor.getColumnIndexOrThrow("tense_fr"));
            tenseTrad = cursor.getString(cursor.getColumnIndexOrThrow("tense_trad"));
            levelEn = cursor.getString(cursor.getColumnIndexOrThrow("level_en"));
            levelFr = cursor.getString(cursor.getColumnIndexOrThrow("level_fr"));
            levelTrad = cursor.getString(cursor.getColumnIndexOrThrow("level_trad"));
            meaningEn = cursor.getString(cursor.getColumnIndexOrThrow("meaning_en"));
            meaningFr = cursor.getString(cursor.getColumnIndexOrThrow("meaning_fr"));
            meaningTrad = cursor.getString(cursor.getColumnIndexOrThrow("meaning_trad"));
            gramIds = cursor.getString(cursor.getColumnIndexOrThrow("gram_id"));
            int essentialInt = cursor.getInt(cursor.getColumnIndexOrThrow("essential"));
            // Only the value 1 counts as essential; 0, 2 or any other number gives false.
            essential = essentialInt == 1; // set boolean
            // get list of ids
            ArrayList<Long> idList = new ArrayList<>();
            if(gramIds != null && gramIds.length() > 0) {
                // The pipe is escaped because split takes a regular expression. For example,
                // "12|7||30" yields [12, 7, 30], skipping the empty piece; a non-numeric or
                // space-padded piece makes parseLong throw NumberFormatException.
                String[] tempIds = gramIds.split("\\|");
                if(tempIds.length > 0) {
                    for(String id : tempIds) {
                        if(id.length() > 0) {
                            idList.add(Long.parseLong(id));
                        }
                    }
                }
            }
            gramIdList = idList;
        }
    }

    /**
     * "fr" uses the French text and "en" the English one. Any other code uses the translation.
     * Both fall back to English when empty. uiLang and the chosen French or translated value must
     * be non-null, as equals and isEmpty are called on them.
     */
    public String getCategory(String uiLang) {
        String ret;
        if(uiLang.equals("fr")) {
            ret = getCategoryFr().isEmpty() ? getCategoryEn() : getCategoryFr();
        } else if(uiLang.equals("en")) {
            ret = getCategoryEn();
        } else { // other languages
            ret = getCategoryTrad().isEmpty() ? getCategoryEn() : getCategoryTrad();
        }
        return ret;
    }

    public String getCategoryEn() {
        return categoryEn;
    }

    public String getCategoryFr() {
        return categoryFr;
    }

    public String getCategoryTrad() {
        return categoryTrad;
    }

    public String getCode() {
        return code;
    }

    public Long getRowId() { return rowId; }

    /**
     * Same language choice and English fallback as getCategory, applied to the form columns.
     */
    public String getForm(String uiLang) {
        String ret;
        if(uiLang.equals("fr")) {
            ret = getFormFr().isEmpty() ? getFormEn() : getFormFr();
        } else if(uiLang.equals("en")) {
            ret = getFormEn();
        } else { // other languages
            ret = getFormTrad().isEmpty() ? getFormEn() : getFormTrad();
        }
        return ret;
    }

    public String getFormEn() {
        return formEn;
    }

    public String getFormFr() {
        return formFr;
    }

    public String getFormTrad() {
        return formTrad;
    }

    public ArrayList getGramIdList() { return gramIdList; }

    /**
     * Same language choice and English fallback as getCategory, applied to the level columns.
     */
    public String getLevel(String uiLang) {
        String ret;
        if(uiLang.equals("fr")) {
            ret = getLevelFr().isEmpty() ? getLevelEn() : getLevelFr();
        } else if(uiLang.equals("en")) {
            ret = getLevelEn();
        } else { // other languages
            ret = getLevelTrad().isEmpty() ? getLevelEn() : getLevelTrad();
        }
        return ret;
    }

    public String getLevelEn() {
        return levelEn;
    }

    public String getLevelFr() {
        return levelFr;
    }

    public String getLevelTrad() {
        return levelTrad;
    }

    /**
     * Same language choice and English fallback as getCategory, applied to the meaning columns.
     */
    public String getMeaning(String uiLang) {
        String ret;
        if(uiLang.equals("fr")) {
            ret = getMeaningFr().isEmpty() ? getMeaningEn() : getMeaningFr();
        } else if(uiLang.equals("en")) {
            ret = getMeaningEn();
        } else { // other languages
            ret = getMeaningTrad().isEmpty() ? getMeaningEn() : getMeaningTrad();
        }
        return ret;
    }

    public String getMeaningEn() { return meaningEn; }

    public String getMeaningFr() {
        return meaningFr;
    }

    public String getMeaningTrad() {
        return meaningTrad;
    }

    /**
     * Same language choice and English fallback as getCategory, applied to the tense columns.
     */
    public String getTense(String uiLang) {
        String ret;
        if(uiLang.equals("fr")) {
            ret = getTenseFr().isEmpty() ? getTenseEn() : getTenseFr();
        } else if(uiLang.equals("en")) {
            ret = getTenseEn();
        } else { // other languages
            ret = getTenseTrad().isEmpty() ? getTenseEn() : getTenseTrad();
        }
        return ret;
    }

    public String getTenseEn() {
        return tenseEn;
    }

    public String getTenseFr() {
        return tenseFr;
    }

    public String getTenseTrad() {
        return tenseTrad;
    }
}
