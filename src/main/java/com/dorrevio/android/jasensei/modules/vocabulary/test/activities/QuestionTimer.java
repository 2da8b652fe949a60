package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.os.CountDownTimer;

import com.dorrevio.android.jasensei.core.test.questions.ChoiceQuestion;
import com.dorrevio.android.jasensei.core.test.questions.TestQuestion;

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
        TestQuestion question = test.testController.getSession().getCurrentQuestion();
        if (question.isAnswered()) {
            return;
        }
        if (question instanceof ChoiceQuestion) {
            // No choice was made: no position is coloured red.
            question.setAnswer(Integer.valueOf(-1));
        } else {
            question.setAnswer(Boolean.FALSE);
        }
        AnswerHelper.showAnswerThenNext(test);
    }
}
