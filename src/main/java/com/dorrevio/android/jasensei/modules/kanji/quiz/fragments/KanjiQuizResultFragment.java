package com.dorrevio.android.jasensei.modules.kanji.quiz.fragments;

import android.content.Intent;
import android.database.Cursor;

import com.dorrevio.android.jasensei.modules.common.QuizResultFragment;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test;

import app.database.KanjiResultStore;

/** Result of a kanji quiz (time in the Test.KEY_ELAPSED_TIME extra). */
public class KanjiQuizResultFragment extends QuizResultFragment {

    public KanjiQuizResultFragment() {
        super(Test.KEY_ELAPSED_TIME);
    }

    @Override
    protected int[] readScore(long resultId) {
        KanjiResultStore results = new KanjiResultStore(getActivity());
        results.open();
        Cursor cursor = results.getResultById(resultId);
        int[] score = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                score = score(cursor);
            }
            cursor.close();
        }
        results.close();
        return score;
    }

    @Override
    protected Intent setupIntent() {
        Intent intent = new Intent(getActivity(), Setup.class);
        Setup.attachForcedDynamicKanji(intent);
        return intent;
    }
}
