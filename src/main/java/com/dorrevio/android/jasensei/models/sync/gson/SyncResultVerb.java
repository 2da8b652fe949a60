/*
 * Holds one verb result from the data array that VerbsSyncService parses with Gson, with getters
 * and setters and no logic.
 */
package com.dorrevio.android.jasensei.models.sync.gson;

/**
 * Class for fetched verb's results
 */
public class SyncResultVerb {

    /**
     * Fields default to "" and 0, so a missing key keeps these values; VerbsSyncService still
     * null-checks the strings, maps null to "", and imports the row only if inflection_code,
     * sync_tag and date are all non-empty.
     */
    private String inflection_code = "";
    private int right = 0;
    private int wrong = 0;
    private String wrong_word_ids = "";
    private String date = "";
    private String sync_tag = "";

    public String getDate() {
        return date;
    }

    public String getInflection_code() {
        return inflection_code;
    }

    public int getRight() {
        return right;
    }

    public String getSync_tag() {
        return sync_tag;
    }

    public int getWrong() {
        return wrong;
    }

    public String getWrong_word_ids() {
        return wrong_word_ids;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setInflection_code(String inflection_code) {
        this.inflection_code = inflection_code;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setSync_tag(String sync_tag) {
        this.sync_tag = sync_tag;
    }

    public void setWrong(int wrong) {
        this.wrong = wrong;
    }

    public void setWrong_word_ids(String wrong_word_ids) {
        this.wrong_word_ids = wrong_word_ids;
    }
}
