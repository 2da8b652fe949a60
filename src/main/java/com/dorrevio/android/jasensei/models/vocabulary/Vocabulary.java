package com.dorrevio.android.jasensei.models.vocabulary;

import android.database.Cursor;

import app.dictionary.VocabWord;

/**
 * A vocabulary row as the kanji learning sheet lists it: writing, reading and meanings.
 */
public class Vocabulary extends VocabWord {

    public Vocabulary(Cursor cursor) {
        super(cursor);
    }

    /** The word in kanji, or in kana when it has no kanji writing. */
    public String getWriting() {
        return kanji == null || kanji.isEmpty() ? getReading() : kanji;
    }

    public String getReading() { return kana == null ? "" : kana; }
    public String getFrenchMeaning() { return frenchDef == null || frenchDef.isEmpty() ? getEnglishMeaning() : frenchDef; }
    public String getEnglishMeaning() { return englishDef == null ? "" : englishDef; }
}
