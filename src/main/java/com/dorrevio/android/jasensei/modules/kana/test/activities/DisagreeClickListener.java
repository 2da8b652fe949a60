package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.view.View;

import app.quiz4.DrawingQuestion;

/**
 * The user disagrees with a failed drawing: it counts as right and the test goes on.
 */
class DisagreeClickListener implements View.OnClickListener {
    private final Test test;

    DisagreeClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        test.cancelTimer();
        ((DrawingQuestion) test.quizSession.getQuestions().getCurrent()).setCorrect(true);
        test.drawingArea.clearDrawing();
        test.disagreeVisible = false;
        test.disagreeButton.setVisibility(View.GONE);
        test.showNextQuestion();
        test.updateCounters();
    }
}
