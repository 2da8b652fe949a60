package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.database.KanaResultDao;
import app.database.KanaTrackingDb;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;
import app.review.ReviewScheduler;
import app.review.ReviewTask;
import quiz.progress.SessionStore;

/**
 * Ends the test: adds the answers to each kana's right and wrong counts, hands them to the review
 * scheduler (which moves the schedule of the answered kana that are due, as in a review of the
 * today panel, and stores the result in kana_results: questions_answers lists "kanaId-1" for a
 * right answer and "kanaId-0" for a wrong one, joined by "|"), writes the statistics file, then
 * opens the result screen.
 */
class ResultsTask extends AsyncTask<Void, Void, Long> {
    private final Context context;
    private final QuestionDeck questions;
    private final int source;
    private final int destination;
    private final int answeringMode;
    private final int difficulty;
    private final Test test;

    ResultsTask(Context context, QuestionDeck questions, int source, int destination, int answeringMode, int difficulty, Test test) {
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
        test.cancelTimer();
        test.showProgressDialog();
    }

    @Override
    protected Long doInBackground(Void... params) {
        for (Object item : questions.getAnswered()) {
            Question question = (Question) item;
            boolean correct = question.isCorrect();
            test.kanaDatabase.addAnswer((Long) question.getProperties().get("kanaId"), correct);
            // The scheduler takes a right answer as quality 5 and a wrong one as 0.
            question.getProperties().put("srs_answerQuality", correct ? 5 : 0);
        }
        KanaResultDao results = new KanaResultDao(context);
        results.open();
        KanaTrackingDb tracking = new KanaTrackingDb(context).open3();
        // The answering mode is the skill asked: 0 (choices) recognition, 1 (drawing) writing.
        long resultId = ReviewScheduler.runReviewSession(ReviewTask.ofKana(context, questions, tracking, results,
                source, destination, answeringMode, answeringMode, difficulty, 0L, 0L,
                SessionStore.kanaSessionFile, this::isCancelled)).getResultId();
        tracking.closeAdapter();
        results.resetHelper();
        test.exportStats();
        return resultId;
    }

    @Override
    protected void onPostExecute(Long resultId) {
        test.dismissProgressDialog();
        if (!test.isFinishing()) {
            Intent intent = new Intent(context, Result.class);
            intent.putExtra("resultId", resultId.longValue());
            test.startActivity(intent);
            test.finish();
        }
    }
}
