package com.dorrevio.android.jasensei.models.phrase;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;

import app.audiocache.Phrase;
import app.database.PhraseDao;

/**
 * One phrases phrase row as the phrase screens and the test use it: the phrase with its plain
 * Japanese text and its place in the user's personal list (favorite column).
 */
public class FavoriteRow extends Phrase {

    public long id;
    /** Japanese text without readings or word spacing. */
    public String japanese;
    public String kanji;
    /** Japanese text, then its romaji: the answer shown when a spoken answer was wrong. */
    public String primaryText;
    public String secondaryText;
    public int favorite;

    public FavoriteRow(Cursor cursor) {
        super(cursor);
        id = phraseId;
        japanese = getFormattedText(false, false, false);
        kanji = japanese;
        primaryText = japanese;
        secondaryText = romaji;
        int favoriteColumn = cursor.getColumnIndex("favorite");
        favorite = (favoriteColumn >= 0) ? cursor.getInt(favoriteColumn) : 0;
    }

    public boolean isFavorite() {
        return favorite == 1;
    }

    public String getTranslation(String lang) {
        return getMeaning(lang);
    }

    /**
     * The phrase in the user's language, shown above the Japanese text.
     */
    public String getSourceText(String lang) {
        return getMeaning(lang);
    }

    /**
     * Puts the phrase in the user's personal list.
     */
    public static void addFavorite(Context context, long phraseId) {
        PhraseDao phraseDao = new PhraseDao(context);
        phraseDao.open();
        phraseDao.setFavorite(1, phraseId);
        phraseDao.resetHelper();
    }

    public static void playAudio(Activity activity, long phraseId) {
        Phrase.play(activity, phraseId, true, null, 1.0F);
    }
}
