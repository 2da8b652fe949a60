/*
 * Runs in three steps: on the UI thread it stops the timer and shows a progress dialog, in the
 * background it builds the answer string and inserts the result row, and back on the UI thread it
 * shows the result screen.
 */
package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.app.Activity;
import android.os.AsyncTask;

import com.dorrevio.android.jasensei.models.quiz.question.Question;
import com.dorrevio.android.jasensei.models.quiz.session.Quiz;

/**
 * Stores the answered questions of a finished (or stopped) quiz in dorbeno_results, then opens
 * the result screen. questions_answers lists "phraseId-1" for a right answer and "phraseId-0" for
 * a wrong one, joined by "|".
 */
class ResultsTask extends AsyncTask<Void, Void, Long> {
    private final Test test;
    private final Quiz quiz;
    private final int source;
    private final int destination;
    private final int answeringMode;
    private final int difficulty;
    /**
     * Checked in onPostExecute; ConfirmAbortListener passes the same Test object both here and as
     * test.
     */
    private final Activity activity;

    ResultsTask(Test test, Quiz quiz, int source, int destination, int answeringMode, int difficulty, Activity activity) {
        this.test = test;
        this.quiz = quiz;
        this.source = source;
        this.destination = destination;
        this.answeringMode = answeringMode;
        this.difficulty = difficulty;
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        test.stopTimer();
        test.showProgressDialog();
    }

    @Override
    protected Long doInBackground(Void... params) {
        StringBuilder questionsAnswers = new StringBuilder();
        int right = 0;
        int wrong = 0;
        for (Question question : quiz.getAnsweredQuestions()) {
            boolean correct = question.getCorrect().booleanValue();
            if (correct) {
                right++;
            } else {
                wrong++;
            }
            // Puts a separator before every entry except the first; for example, phrase 12
            // answered right and phrase 40 wrong give "12-1|40-0".
            if (questionsAnswers.length() > 0) {
                questionsAnswers.append("|");
            }
            questionsAnswers.append(question.getPhraseId()).append("-").append(correct ? "1" : "0");
        }
        // The total passed is right + wrong, which is the count of answered questions; the
        // returned row id reaches onPostExecute.
        return test.statsDb.insertResult(right, wrong, right + wrong, source, destination, answeringMode, difficulty, questionsAnswers.toString());
    }

    @Override
    protected void onPostExecute(Long resultId) {
        test.dismissProgressDialog();
        // The dialog is dismissed in every case, but results are shown only if the activity is not
        // already closing, because the task can end after the user has left.
        if (!activity.isFinishing()) {
            test.endTime = System.currentTimeMillis();
            test.showResults(resultId.longValue());
        }
    }
}
