package com.dorrevio.android.jasensei.models.vocabulary;

import android.app.Activity;
import android.database.Cursor;

import app.dictionary.VocabWord;

/**
 * A vocabulary row as the speech practice uses it: its id, its meanings and its Japanese text
 * (kanji writing, or kana when it has none), which is also the text to pronounce.
 */
public class VocabularyWord extends Vocabulary {
    public Long id;
    public String meaningEn;
    public String meaningFr;
    public String japaneseText;
    public String speechText;

    public VocabularyWord(Cursor cursor) {
        super(cursor);
        id = getRowId();
        meaningEn = getEnglishMeaning();
        meaningFr = getFrenchMeaning();
        japaneseText = getWriting();
        speechText = getWriting();
    }

    /** Plays the recording of the word, offering its download when it is missing. */
    public static void playAudio(Activity activity, Long wordId) {
        VocabWord.playAudio(activity, wordId.longValue(), true, null, 1.0f);
    }
}
