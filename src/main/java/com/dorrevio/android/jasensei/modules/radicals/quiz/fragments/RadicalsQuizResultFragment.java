package com.dorrevio.android.jasensei.modules.radicals.quiz.fragments;

import android.content.Intent;
import android.database.Cursor;

import com.dorrevio.android.jasensei.modules.common.QuizResultFragment;
import com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Setup;

import app.database.KanjiResultDao;

/** Result of a radicals quiz (time in the KEY_ACTION extra). */
public class RadicalsQuizResultFragment extends QuizResultFragment {

    /** Extra holding the time the quiz took, in milliseconds. */
    public static final String KEY_ACTION = "radicals_quiz_elapsed_time";

    public RadicalsQuizResultFragment() {
        super(KEY_ACTION);
    }

    @Override
    protected int[] readScore(long resultId) {
        KanjiResultDao results = new KanjiResultDao(getActivity());
        results.open();
        Cursor cursor = results.getResultById(resultId);
        int[] score = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                score = score(cursor);
            }
            cursor.close();
        }
        results.close();
        return score;
    }

    @Override
    protected Intent setupIntent() {
        return new Intent(getActivity(), Setup.class);
    }
}
