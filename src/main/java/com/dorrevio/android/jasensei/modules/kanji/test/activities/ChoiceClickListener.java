package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import app.quiz4.MultipleChoiceQuestion;

/**
 * Answers the current question with choice 5. answer() is shared by the five choice buttons: the
 * given answer is shown in red when wrong and the right one in green, then the next question
 * comes.
 */
class ChoiceClickListener implements View.OnClickListener {
    /** Time the marks stay on screen before the next question, in ms. */
    static final long NEXT_QUESTION_DELAY = 600L;

    private final Test test;

    ChoiceClickListener(Test test) {
        this.test = test;
    }

    @Override
    public void onClick(View v) {
        answer(test, 4);
    }

    static void answer(final Test test, int position) {
        final MultipleChoiceQuestion question = (MultipleChoiceQuestion) test.quizSession.getQuestionList().getCurrent();
        // A question is answered once; taps while its marks are shown do nothing.
        if (question == null || question.isAnswered()) {
            return;
        }
        Test.cancelTimer(test);
        question.setAnswer(position);
        if (!question.isCorrect()) {
            Test.markGivenAnswer(test, question);
        }
        Test.markRightAnswer(test, question);
        test.updateCounters();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!test.isFinishing()) {
                    test.nextQuestion();
                    test.updateCounters();
                }
            }
        }, NEXT_QUESTION_DELAY);
    }
}
