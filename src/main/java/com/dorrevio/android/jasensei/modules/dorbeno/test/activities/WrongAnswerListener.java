package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;

/**
 * Self validation: The user did not know the phrase; the next question follows.
 */
class WrongAnswerListener implements View.OnClickListener {
    private final Test test;

    WrongAnswerListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View view) {
        test.stopTimer();
        test.quizSession.getQuiz().currentQuestion().setCorrect(Boolean.FALSE);
        test.nextQuestion();
        test.updateCounters();
    }
}
