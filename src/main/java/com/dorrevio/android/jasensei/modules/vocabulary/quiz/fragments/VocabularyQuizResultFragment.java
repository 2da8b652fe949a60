/*
 * Supplies the vocabulary pieces of a quiz result screen to QuizResultFragment: the score read
 * from the stored result row, the intent that goes back to Setup, the header item and one row per
 * answered question. Rows are built by looking up each answered word and its review tally. The
 * points shown in the header can be marked pending or filled in.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.quiz.fragments;

import android.content.Intent;
import android.database.Cursor;

import com.dorrevio.android.jasensei.modules.common.QuizResultFragment;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Test;

import java.util.ArrayList;
import java.util.List;

import app.common.items.BaseItem2;
import app.database.VocabularyDao;
import app.database.VocabularyResultDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.VocabWord;
import app.prefs.AppPreferences;
import app.review.ReviewTask;
import vocabulary.results.TestResultHeaderItem;
import vocabulary.results.TestResultQuestionItem;

/** Result of a vocabulary quiz (time in the Test.KEY_ELAPSED_TIME extra). */
public class VocabularyQuizResultFragment extends QuizResultFragment {

    public VocabularyQuizResultFragment() {
        // The elapsed time of the quiz is read from the extra with this key.
        super(Test.KEY_ELAPSED_TIME);
    }

    @Override
    protected int[] readScore(long resultId) {
        // The DAO is opened before any query on it.
        VocabularyResultDao results = new VocabularyResultDao(getActivity());
        results.open();
        Cursor cursor = results.findById(resultId);
        int[] score = null;
        // When there is no cursor or no row for resultId, the score stays null.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                score = score(cursor);
            }
            cursor.close();
        }
        // The cache is invalidated after the cursor is closed, whether or not a row was found.
        results.invalidateCache();
        return score;
    }

    @Override
    protected Intent setupIntent() {
        Intent intent = new Intent(getActivity(), Setup.class);
        // Forced word extras are copied onto the intent, so the setup screen can keep the same
        // forced words.
        Setup.addForcedWordsExtras(intent);
        return intent;
    }

    @Override
    protected BaseItem2 scoreBoard(String key, int right, int wrong, int percent, String duration) {
        return new TestResultHeaderItem(key, right, wrong, percent, duration);
    }

    /** Each row shows the word's kana, its first meaning and its tally. */
    @Override
    protected List<BaseItem2> questionRows(String key, long elapsed, List<String[]> answers) {
        List<BaseItem2> rows = new ArrayList<>();
        String language = AppPreferences.getLanguage(getActivity());
        VocabularyDao words = new VocabularyDao(getActivity()).openDatabase();
        VocabularyTrackingDao tracking = new VocabularyTrackingDao(getActivity()).open2();
        // Each answer holds the word id as a decimal string in answer[0], which must parse as a
        // long, and the answered text in answer[1].
        for (String[] answer : answers) {
            Cursor cursor = words.findById(Long.parseLong(answer[0]));
            VocabWord word = new VocabWord(cursor);
            cursor.close();
            int[] tally = tally(tracking, word.getRowId(), ReviewTask.ModuleType.VOCABULARY);
            // Rows are numbered from 1 in answer order, so the third answer gets the key "key-3"
            // and the number 3.
            int number = rows.size() + 1;
            rows.add(new TestResultQuestionItem(key + "-" + number, System.currentTimeMillis(), number, answer[1], word.getKana(), word.getMeaningText(language, 1, false), tally[0], tally[1]));
        }
        // Tracking is closed only after every row has read its tally.
        tracking.close();
        words.notifyChanged();
        return rows;
    }

    @Override
    protected void showPoints(BaseItem2 scoreBoard, int points, boolean pending) {
        // A pending score only marks the header, and the points value is ignored.
        if (pending) ((TestResultHeaderItem) scoreBoard).markPending();
        else ((TestResultHeaderItem) scoreBoard).setPoints(points);
    }
}
