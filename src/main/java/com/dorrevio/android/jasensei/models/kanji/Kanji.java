package com.dorrevio.android.jasensei.models.kanji;

import android.database.Cursor;

import app.kanji2.KanjiEntry;

/**
 * A kanji row as the learning sheet reads it: the kanji entry plus its on and kun readings
 * ('|'-separated), read when the query selected the onyomi and kunyomi columns.
 */
public class Kanji extends KanjiEntry {

    public String onyomi = "";
    public String kunyomi = "";

    public Kanji(Cursor cursor) {
        super(cursor);
        onyomi = readText(cursor, "onyomi");
        kunyomi = readText(cursor, "kunyomi");
    }

    private static String readText(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        if (index == -1) return "";
        String value = cursor.getString(index);
        return value == null ? "" : value;
    }

    public String getFrenchMeanings() { return getMeaningFr(); }
    public String getEnglishMeanings() { return getMeaningEn(); }
    public String getOnyomi() { return onyomi; }
    public String getKunyomi() { return kunyomi; }
    public int getKeyBushu() { return bushuNumber; }
    public String getSkipCode() { return skip == null ? "" : skip; }
}
