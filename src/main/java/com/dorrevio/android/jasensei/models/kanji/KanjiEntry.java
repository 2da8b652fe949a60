package com.dorrevio.android.jasensei.models.kanji;

import android.database.Cursor;

/**
 * A kanji as the kanji test uses it: its meaning (English, or French when the English one is
 * empty), its readings, and whether it is in the user's favorites.
 */
public class KanjiEntry extends Kanji {

    public KanjiEntry(Cursor cursor) {
        super(cursor);
    }

    public String getMeaning() {
        return !getMeaningEn().isEmpty() ? getMeaningEn() : getMeaningFr();
    }

    /** The on readings then the kun readings, '|'-separated. */
    public String getReading() {
        if (getOnyomi().isEmpty()) return getKunyomi();
        if (getKunyomi().isEmpty()) return getOnyomi();
        return getOnyomi() + "|" + getKunyomi();
    }

    public boolean isFavorite() {
        return favorite == 1;
    }
}
