/*
 * Runs the end of a test in three steps. onPreExecute, on the UI thread, stops the timer and shows
 * a progress dialog. doInBackground walks the answered questions, updates each kanji's counts,
 * inserts the result row and exports the stats. onPostExecute hides the dialog and passes the new
 * row id to the result screen. The test activity is used by all three steps for its timer, dialog,
 * progress database and export.
 */
package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.database.KanjiDb;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;

/**
 * Ends the test: stores the result in kanji_results (questions_answers lists "kanjiId-1" for a
 * right answer and "kanjiId-0" for a wrong one, joined by "|"), adds the answers to each kanji's
 * right and wrong counts, writes the statistics file, then opens the result screen.
 */
class ResultsCalculator extends AsyncTask<Void, Void, Long> {
    private final Context context;
    private final QuestionDeck questions;
    private final int source;
    private final int destination;
    private final int answeringMode;
    private final int difficulty;
    private final Test test;

    ResultsCalculator(Context context, QuestionDeck questions, int source, int destination, int answeringMode, int difficulty, Test test) {
        this.context = context;
        this.questions = questions;
        this.source = source;
        this.destination = destination;
        this.answeringMode = answeringMode;
        this.difficulty = difficulty;
        this.test = test;
    }

    @Override
    protected void onPreExecute() {
        Test.cancelTimer(test);
        Test.showProgressDialog(test);
    }

    @Override
    protected Long doInBackground(Void... params) {
        StringBuilder questionsAnswers = new StringBuilder();
        int right = 0;
        int wrong = 0;
        KanjiDb kanjiDb = new KanjiDb(context);
        kanjiDb.open5();
        // One entry per answered question. Example: kanji 12 right, then kanji 40 wrong, gives
        // "12-1|40-0" with right 1 and wrong 1.
        for (Object item : questions.getAnswered()) {
            Question question = (Question) item;
            // The kanjiId property must hold a Long, or the cast fails.
            long kanjiId = (Long) question.getProperties().get("kanjiId");
            boolean correct = question.isCorrect();
            if (correct) {
                right++;
            } else {
                wrong++;
            }
            kanjiDb.addAnswer(kanjiId, correct);
            // A separator goes before every entry but the first.
            if (questionsAnswers.length() > 0) {
                questionsAnswers.append("|");
            }
            questionsAnswers.append(kanjiId).append("-").append(correct ? "1" : "0");
        }
        long resultId = test.progressDatabase.insertResult(right, wrong, right + wrong, source, destination, answeringMode, difficulty, questionsAnswers.toString());
        Test.exportStats(test);
        kanjiDb.close();
        return resultId;
    }

    @Override
    protected void onPostExecute(Long resultId) {
        Test.dismissProgressDialog(test);
        // If the test is already finishing, for example closed during the work, no result screen
        // is opened.
        if (!test.isFinishing()) {
            Intent intent = new Intent(context, Result.class);
            intent.putExtra("resultId", resultId.longValue());
            test.startActivity(intent);
            test.finish();
        }
    }
}
