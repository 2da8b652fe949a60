/*
 * Supplies the radicals-specific parts that the shared QuizResultFragment asks for: the score read
 * from the kanji results table, the intent back to setup, the scoreboard item and one row per
 * answer. The scoreboard and rows reuse the kanji test item types. questionRows opens the radicals
 * table and the tracking DAO once, builds a numbered row for each answer in order, and then closes
 * both.
 */
package com.dorrevio.android.jasensei.modules.radicals.quiz.fragments;

import android.content.Intent;
import android.database.Cursor;

import com.dorrevio.android.jasensei.modules.common.QuizResultFragment;
import com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Setup;

import java.util.ArrayList;
import java.util.List;

import app.common.items.BaseItem2;
import app.database.KanjiResultDao;
import app.database.RadicalDao;
import app.database.RadicalsDbAdapter;
import app.kanji.Radical;
import app.prefs.AppPreferences;
import app.review.ReviewTask;
import app.kanjitest.KanjiTestResultItem;
import app.kanjitest.KanjiTestTopInfoItem;

/** Result of a radicals quiz (time in the KEY_ACTION extra), shown with the kanji quiz's items. */
public class RadicalsQuizResultFragment extends QuizResultFragment {

    /** Extra holding the time the quiz took, in milliseconds. */
    public static final String KEY_ACTION = "radicals_quiz_elapsed_time";

    public RadicalsQuizResultFragment() {
        // Hands the base class the name of the extra that carries the elapsed time.
        super(KEY_ACTION);
    }

    @Override
    protected int[] readScore(long resultId) {
        KanjiResultDao results = new KanjiResultDao(getActivity());
        results.open();
        Cursor cursor = results.getResultById(resultId);
        // Stays null when the result row is missing, so the caller then gets null instead of a
        // score.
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

    @Override
    protected BaseItem2 scoreBoard(String key, int right, int wrong, int percent, String duration) {
        return new KanjiTestTopInfoItem(key, right, wrong, percent, duration);
    }

    /** Each row shows the radical, its meaning and its tally. */
    @Override
    protected List<BaseItem2> questionRows(String key, long elapsed, List<String[]> answers) {
        List<BaseItem2> rows = new ArrayList<>();
        String language = AppPreferences.getLanguage(getActivity());
        RadicalsDbAdapter radicals = new RadicalsDbAdapter(getActivity()).open();
        RadicalDao tracking = new RadicalDao(getActivity()).open6();
        for (String[] answer : answers) {
            // answer[0] holds the radical's row id as text, and parseLong throws if it is not a
            // number. answer[1] goes into the row unchanged.
            Cursor cursor = radicals.queryById(Long.parseLong(answer[0]), null);
            Radical radical = new Radical(cursor);
            cursor.close();
            // tally reads two counts for this radical from the radicals tracking data; they fill
            // the last two fields of the row.
            int[] tally = tally(tracking, radical.getRowId(), ReviewTask.ModuleType.RADICALS);
            // Rows are numbered from 1 in answer order. The number also makes each key unique, for
            // example key-1, then key-2.
            int number = rows.size() + 1;
            rows.add(new KanjiTestResultItem(key + "-" + number, elapsed, number, answer[1], radical.getElement(), radical.getMeaning(language), tally[0], tally[1]));
        }
        tracking.close();
        // The two stores are released in different ways: the tracking DAO through close, the
        // radicals adapter through closeHelper.
        radicals.closeHelper();
        return rows;
    }

    @Override
    protected void showPoints(BaseItem2 scoreBoard, int points, boolean pending) {
        // The cast holds because scoreBoard above always builds a KanjiTestTopInfoItem. A pending
        // result marks the board as pending instead of showing points.
        if (pending) ((KanjiTestTopInfoItem) scoreBoard).markPending();
        else ((KanjiTestTopInfoItem) scoreBoard).setPointsEarned(points);
    }
}
