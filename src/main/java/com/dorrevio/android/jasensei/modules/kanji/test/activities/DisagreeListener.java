package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import app.quiz4.DrawingQuestion;

import android.view.View;

/**
 * After a failed check, the user holds the drawing right: the question counts as right and the
 * test goes on.
 */
class DisagreeListener implements View.OnClickListener {
    private final Test test;

    DisagreeListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        Test.cancelTimer(test);
        ((DrawingQuestion) test.quizSession.getQuestionList().getCurrent()).setCorrect(true);
        test.drawingArea.clearDrawing();
        test.disagreed = false;
        test.disagreeView.setVisibility(View.GONE);
        test.nextQuestion();
        test.updateCounters();
    }
}
