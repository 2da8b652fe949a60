/*
 * Fills in the kanji-specific steps of the quiz result screen that QuizResultFragment leaves open:
 * reading the score of a stored result, building the scoreboard item, building one row per
 * answered question, and showing earned or pending points. The scoreboard is always a
 * KanjiTestTopInfoItem, which showPoints relies on when it casts it back. Each lookup opens its
 * database helper and closes it before returning.
 */
package com.dorrevio.android.jasensei.modules.kanji.quiz.fragments;

import android.content.Intent;
import android.database.Cursor;

import com.dorrevio.android.jasensei.modules.common.QuizResultFragment;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup;
import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test;

import java.util.ArrayList;
import java.util.List;

import app.common.items.BaseItem2;
import app.database.KanjiDb;
import app.database.KanjiResultStore;
import app.database.KanjiTrackingQuery;
import app.kanji2.KanjiEntry;
import app.prefs.AppPreferences;
import app.review.ReviewTask;
import app.kanjitest.KanjiTestResultItem;
import app.kanjitest.KanjiTestTopInfoItem;

/** Result of a kanji quiz (time in the Test.KEY_ELAPSED_TIME extra). */
public class KanjiQuizResultFragment extends QuizResultFragment {

    public KanjiQuizResultFragment() {
        super(Test.KEY_ELAPSED_TIME);
    }

    /**
     * Gives the score(cursor) value for the first row of the result with this id, or null when the
     * cursor is null or has no rows; the store is closed in either case.
     */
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
        // Sends the user back to the setup activity, with whatever attachForcedDynamicKanji adds
        // to the intent.
        Intent intent = new Intent(getActivity(), Setup.class);
        Setup.attachForcedDynamicKanji(intent);
        return intent;
    }

    @Override
    protected BaseItem2 scoreBoard(String key, int right, int wrong, int percent, String duration) {
        return new KanjiTestTopInfoItem(key, right, wrong, percent, duration);
    }

    /** Each row shows the kanji, its meaning and its tally. */
    @Override
    protected List<BaseItem2> questionRows(String key, long elapsed, List<String[]> answers) {
        // answer[0] is parsed as the kanji id, so a non-numeric value throws
        // NumberFormatException, and answer[1] goes into the row as it stands. Both databases are
        // opened once for the whole loop and closed after it.
        List<BaseItem2> rows = new ArrayList<>();
        String language = AppPreferences.getLanguage(getActivity());
        KanjiDb kanjiDb = new KanjiDb(getActivity()).open5();
        KanjiTrackingQuery tracking = new KanjiTrackingQuery(getActivity()).withDatabase();
        for (String[] answer : answers) {
            // Each answer gets its own cursor, closed before the next lookup.
            Cursor cursor = kanjiDb.fetchById(Long.parseLong(answer[0]));
            KanjiEntry kanji = new KanjiEntry(cursor);
            cursor.close();
            int[] tally = tally(tracking, kanji.getKanjiId(), ReviewTask.ModuleType.KANJI);
            // Rows are numbered from 1, so the third answer with key "q" gets number 3 and the key
            // "q-3".
            int number = rows.size() + 1;
            rows.add(new KanjiTestResultItem(key + "-" + number, elapsed, number, answer[1], kanji.getCharacter(), kanji.getMeaning(language, 3, false), tally[0], tally[1]));
        }
        tracking.close();
        kanjiDb.close();
        return rows;
    }

    @Override
    protected void showPoints(BaseItem2 scoreBoard, int points, boolean pending) {
        // The cast holds because scoreBoard above only ever builds a KanjiTestTopInfoItem.
        if (pending) ((KanjiTestTopInfoItem) scoreBoard).markPending();
        else ((KanjiTestTopInfoItem) scoreBoard).setPointsEarned(points);
    }
}
