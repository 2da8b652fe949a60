package com.dorrevio.android.jasensei.core.words;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.activities.Learning;

import java.util.ArrayList;

import app.dictionary.VocabWord;
import app.kana.KanaEntry2;
import app.kanji2.KanjiEntry;

/**
 * A vocabulary word read from a row of the vocabulary table, with its personal-list flag (the
 * optional "favorite" column) and the kana and kanji it is written with.
 */
public class ExampleWord extends VocabWord {
    private boolean favorite;

    public ExampleWord(Cursor cursor) {
        super(cursor);
        if (cursor != null && !cursor.isClosed()) {
            int favoriteIndex = cursor.getColumnIndex("favorite");
            favorite = favoriteIndex >= 0 && cursor.getInt(favoriteIndex) == 1;
        }
    }

    public boolean isFavorite() {
        return favorite;
    }

    public Long getWordId() {
        return getRowId();
    }

    /** The ids of the kana of the reading, separated by "|". */
    public String getUsedKana() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Object entry : lookupCharacters(JaSenseiApplication.instance)) {
            ids.add(String.valueOf(((KanaEntry2) entry).getRowId()));
        }
        return TextUtils.join("|", ids);
    }

    /** The ids of the kanji of the spelling, separated by "|". */
    public String getUsedKanji() {
        ArrayList<String> ids = new ArrayList<String>();
        for (Object entry : lookupCharactersWithFallback(JaSenseiApplication.instance)) {
            if (entry instanceof KanjiEntry) {
                ids.add(String.valueOf(((KanjiEntry) entry).getId()));
            }
        }
        return TextUtils.join("|", ids);
    }

    /** Opens the learning screen on the given word alone. */
    public static void openDetails(Context context, Long wordId) {
        Intent intent = new Intent(context, Learning.class);
        intent.putExtra(BaseColumns._ID, wordId.longValue());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Plays the recording of the word, offering its download when it is missing. */
    public static void playAudio(Activity activity, long wordId) {
        VocabWord.playAudio(activity, wordId, true, null, 1.0f);
    }
}
