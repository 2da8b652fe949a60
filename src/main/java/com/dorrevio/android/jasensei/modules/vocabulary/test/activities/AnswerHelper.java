package com.dorrevio.android.jasensei.modules.vocabulary.test.activities;

import android.os.Handler;
import android.view.View;

import com.dorrevio.android.jasensei.core.test.questions.ChoiceQuestion;
import com.dorrevio.android.jasensei.core.test.questions.TestQuestion;

/** What follows an answer: the counters, the right answer for a moment, then the next question. */
final class AnswerHelper {
    /** How long the right answer stays shown after a wrong answer, in milliseconds. */
    static final long SHOW_ANSWER_DELAY = 1500L;

    private AnswerHelper() {
    }

    /** Answers the current question (unless already answered) and moves on. */
    static void answer(Test test, Object answer) {
        TestQuestion question = test.testController.getSession().getCurrentQuestion();
        if (question.isAnswered()) {
            return;
        }
        Test.cancelTimer(test);
        question.setAnswer(answer);
        showAnswerThenNext(test);
    }

    static void showAnswerThenNext(final Test test) {
        TestQuestion question = test.testController.getSession().getCurrentQuestion();
        test.updateCounters();
        long delay = 0L;
        if (question instanceof ChoiceQuestion) {
            if (!question.isCorrect()) {
                Test.markGivenAnswer(test, (ChoiceQuestion) question);
                delay = SHOW_ANSWER_DELAY;
            }
            Test.markRightAnswer(test, (ChoiceQuestion) question);
        } else if (!question.isCorrect() && test.difficulty == 0) {
            test.correctAnswerText.setVisibility(View.VISIBLE);
            delay = SHOW_ANSWER_DELAY;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!test.isFinishing()) {
                    Test.nextQuestion(test);
                    test.updateCounters();
                }
            }
        }, delay);
    }
}
