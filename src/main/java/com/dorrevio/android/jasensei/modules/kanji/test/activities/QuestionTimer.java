package com.dorrevio.android.jasensei.modules.kanji.test.activities;

import android.os.CountDownTimer;

import app.quiz4.DrawingQuestion;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;

/**
 * Countdown of one question: the timer bar shows the seconds left, and a question not answered
 * in time counts as wrong.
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
        test.timerBar.setProgress((int) Math.ceil(millisUntilFinished / 1000.0));
    }

    @Override
    public void onFinish() {
        test.timerBar.setProgress(0);
        Question question = test.quizSession.getQuestionList().getCurrent();
        if (question instanceof DrawingQuestion) {
            ((DrawingQuestion) question).setCorrect(false);
            test.drawingArea.clearDrawing();
            test.disagreed = false;
        } else if (question instanceof MultipleChoiceQuestion && !question.isAnswered()) {
            // No choice given: no position matches the right one.
            question.getProperties().put("givenAnswerPosition", -1);
            question.setAnswered(true);
        }
        test.nextQuestion();
        test.updateCounters();
    }
}
