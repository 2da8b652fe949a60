package com.dorrevio.android.jasensei.modules.kana.test.activities;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.quiz4.MultipleChoiceQuestion;

/**
 * Answers with the first choice; answer() is shared by the five choice buttons.
 */
class ChoiceOneClickListener implements View.OnClickListener {
    private final Test test;

    ChoiceOneClickListener(Test test) {
        this.test = test;
    }

    /** Time the marks stay on screen before the next question, in ms. */
    static final long NEXT_QUESTION_DELAY = 600L;

    @Override
    public void onClick(View v) {
        answer(test, 0);
    }

    /**
     * Gives the answer at the given position: the right choice is marked green and a wrong given
     * one red, then the next question comes.
     */
    static void answer(final Test test, int position) {
        if (test.quizSession == null) {
            return;
        }
        MultipleChoiceQuestion question = (MultipleChoiceQuestion) test.quizSession.getQuestions().getCurrent();
        // A question is answered once; taps while its marks are shown do nothing.
        if (question == null || question.isAnswered()) {
            return;
        }
        test.cancelTimer();
        question.setAnswer(position);
        if (!question.isCorrect()) {
            test.markGivenAnswer(question);
        }
        test.markRightAnswer(question);
        test.updateCounters();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!test.isFinishing()) {
                    test.showNextQuestion();
                    test.updateCounters();
                }
            }
        }, NEXT_QUESTION_DELAY);
    }
}
