package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.view.View;

/**
 * Speaking mode: after a wrong answer and its correction, goes on to the next question.
 */
class NextQuestionListener implements View.OnClickListener {
    private final Test test;

    NextQuestionListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View view) {
        test.stopTimer();
        if (!test.quizSession.getQuiz().currentQuestion().isAnswered()) {
            test.quizSession.getQuiz().currentQuestion().setCorrect(Boolean.FALSE);
        }
        test.correctAnswerText.setVisibility(View.GONE);
        test.disagreeButton.setVisibility(View.GONE);
        test.nextQuestion();
        test.updateCounters();
    }
}
