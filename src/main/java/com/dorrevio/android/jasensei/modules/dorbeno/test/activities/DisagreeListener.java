package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;

/**
 * Speaking mode: the user says the recognizer was wrong, so the answer counts as right and the
 * next question follows.
 */
class DisagreeListener implements View.OnClickListener {
    private final Test test;

    DisagreeListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View view) {
        test.quizSession.getQuiz().currentQuestion().setCorrect(Boolean.TRUE);
        test.correctAnswerText.setVisibility(View.GONE);
        test.disagreeButton.setVisibility(View.GONE);
        test.nextQuestion();
        test.updateCounters();
    }
}
