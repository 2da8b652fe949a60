package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;

/**
 * Self validation: The user knew the phrase; the next question follows.
 */
class RightAnswerListener implements View.OnClickListener {
    private final Test test;

    RightAnswerListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View view) {
        test.stopTimer();
        test.quizSession.getQuiz().currentQuestion().setCorrect(Boolean.TRUE);
        test.nextQuestion();
        test.updateCounters();
    }
}
