/*
 * Parsed note from sync, tied to an element by category and id and carrying a version number; its
 * fields default to "", 0, "" and 0.
 */
package com.dorrevio.android.jasensei.models.sync.gson;

public class SyncResultNote {

    private String categorie = "";
    private int elementId = 0;
    private String note = "";
    private int version = 0;

    /**
     * Public category keys; categorie is never checked against them, and its "" default matches
     * none, so an unset note fits no category.
     */
    public static final String CATEGORIE_VOCABULAIRE = "vocabulaire";
    public static final String CATEGORIE_KANJI = "kanji";
    public static final String CATEGORIE_KANA = "kana";
    public static final String CATEGORIE_PHRASES = "dorbeno";

    public String getCategorie() {
        return categorie;
    }

    public int getElementId() {
        return elementId;
    }

    public String getNote() {
        return note;
    }

    public int getVersion() {
        return version;
    }

    public void setCategorie(String categorie) {
        this.categorie = categorie;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
