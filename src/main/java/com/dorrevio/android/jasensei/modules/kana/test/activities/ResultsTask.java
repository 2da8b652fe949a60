package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import app.database.DalreVanDao;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;

/**
 * Ends the test: stores the result in kana_results (questions_answers lists "kanaId-1" for a
 * right answer and "kanaId-0" for a wrong one, joined by "|"), adds the answers to each kana's
 * right and wrong counts, writes the statistics file, then opens the result screen.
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
        StringBuilder questionsAnswers = new StringBuilder();
        int right = 0;
        int wrong = 0;
        for (Object item : questions.getAnswered()) {
            Question question = (Question) item;
            long kanaId = (Long) question.getProperties().get("kanaId");
            boolean correct = question.isCorrect();
            if (correct) {
                right++;
            } else {
                wrong++;
            }
            test.kanaDatabase.addAnswer(kanaId, correct);
            if (questionsAnswers.length() > 0) {
                questionsAnswers.append("|");
            }
            questionsAnswers.append(kanaId).append("-").append(correct ? "1" : "0");
        }
        DalreVanDao results = new DalreVanDao(context);
        results.open();
        long resultId = results.insertResult(right, wrong, right + wrong, source, destination, answeringMode, difficulty, questionsAnswers.toString());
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
