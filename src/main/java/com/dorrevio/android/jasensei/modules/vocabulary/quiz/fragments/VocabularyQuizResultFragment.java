package com.dorrevio.android.jasensei.modules.vocabulary.quiz.fragments;

import android.content.Intent;
import android.database.Cursor;

import com.dorrevio.android.jasensei.modules.common.QuizResultFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test;

import app.database.VocabularyResultDao;

/** Result of a vocabulary quiz (time in the Test.KEY_ELAPSED_TIME extra). */
public class VocabularyQuizResultFragment extends QuizResultFragment {

    public VocabularyQuizResultFragment() {
        super(Test.KEY_ELAPSED_TIME);
    }

    @Override
    protected int[] readScore(long resultId) {
        VocabularyResultDao results = new VocabularyResultDao(getActivity());
        results.open();
        Cursor cursor = results.findById(resultId);
        int[] score = null;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                score = score(cursor);
            }
            cursor.close();
        }
        return score;
    }

    @Override
    protected Intent setupIntent() {
        Intent intent = new Intent(getActivity(), Setup.class);
        Setup.addForcedWordsExtras(intent);
        return intent;
    }
}
