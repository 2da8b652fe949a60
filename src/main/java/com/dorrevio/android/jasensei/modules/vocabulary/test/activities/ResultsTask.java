/*
 * Background task run when a test ends: it tallies the session's answered questions, saves one
 * result row and the statistics export off the UI thread, then switches to the result screen.
 * onPreExecute stops the question timer and shows a progress dialog first, doInBackground builds
 * the counts and the answer string, and onPostExecute dismisses the dialog and opens Result with
 * the new row id.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.dorrevio.android.jasensei.core.test.controller.TestSession;
import com.dorrevio.android.jasensei.core.test.questions.TestQuestion;

/**
 * Stores the answered questions of the finished test in vocabulary_results, writes the statistics
 * file, then opens the result screen. questions_answers lists "wordId-1" for a right answer and
 * "wordId-0" for a wrong one, joined by "|".
 */
class ResultsTask extends AsyncTask<String, Void, Long> {
    private final Test test;
    private final TestSession session;
    private final int source;
    private final int destination;
    private final int answeringMode;
    private final int difficulty;
    private final Activity activity;

    ResultsTask(Test test, TestSession session, int source, int destination, int answeringMode, int difficulty, Activity activity) {
        this.test = test;
        this.session = session;
        this.source = source;
        this.destination = destination;
        this.answeringMode = answeringMode;
        this.difficulty = difficulty;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        Test.cancelTimer(test);
        Test.showResultsProgressDialog(test);
    }

    @Override
    protected Long doInBackground(String... params) {
        StringBuilder questionsAnswers = new StringBuilder();
        int right = 0;
        int wrong = 0;
        for (TestQuestion question : session.getQuestions()) {
            // Unanswered questions are left out of both counts and the string, so the stored total
            // is only right plus wrong answered questions.
            if (!question.isAnswered()) {
                continue;
            }
            boolean correct = question.isCorrect();
            if (correct) {
                right++;
            } else {
                wrong++;
            }
            // The separator goes before every entry but the first; e.g. word 12 answered right
            // then word 7 wrong gives "12-1|7-0".
            if (questionsAnswers.length() > 0) {
                questionsAnswers.append("|");
            }
            questionsAnswers.append(question.getWordId()).append("-").append(correct ? "1" : "0");
        }
        long resultId = test.statsDatabase.insertResult(right, wrong, right + wrong, source, destination,
                answeringMode, difficulty, questionsAnswers.toString());
        Test.exportStatistics(test);
        return resultId;
    }

    @Override
    protected void onPostExecute(Long resultId) {
        Test.dismissProgressDialog(test);
        // If the activity was closed while saving, no result screen opens; the row is still
        // stored.
        if (!activity.isFinishing()) {
            Intent intent = new Intent();
            intent.setClass(activity, Result.class);
            // Result's load task reads this extra and does nothing for an id of 0 or less.
            intent.putExtra("resultId", resultId.longValue());
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
