package com.dorrevio.android.jasensei.modules.dorbeno.test.activities;

import android.os.CountDownTimer;

/**
 * Countdown of one question on the medium and hard difficulties: the timer bar shows the seconds
 * left, and a question not answered in time counts as wrong.
 */
class QuestionTimer extends CountDownTimer {
    private final Test test;

    QuestionTimer(Test test, int seconds, int progress) {
        super(seconds * 1000L, 1000L);
        this.test = test;
        test.timerBar.setProgress(progress);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        test.timerBar.setProgress((int) (millisUntilFinished / 1000L));
    }

    @Override
    public void onFinish() {
        test.timerBar.setProgress(0);
        test.quizSession.getQuiz().currentQuestion().setCorrect(Boolean.FALSE);
        test.nextQuestion();
        test.updateCounters();
    }
}
