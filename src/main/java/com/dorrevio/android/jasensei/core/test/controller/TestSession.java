/*
 * Holds the ordered questions of one test and a cursor into them. Callers read the current
 * question, move on with nextQuestion, and tally results from each question's own state. A
 * question left unanswered counts as neither right nor wrong.
 */
package com.dorrevio.android.jasensei.core.test.controller;

import com.dorrevio.android.jasensei.core.test.questions.TestQuestion;

import java.util.ArrayList;

/** The questions of one test and the position of the current one (zero-based). */
public class TestSession {
    private final ArrayList<TestQuestion> questions;
    /**
     * Starts at the first question and only ever moves forward.
     */
    private int currentIndex = 0;

    public TestSession(ArrayList<TestQuestion> questions) {
        this.questions = questions;
    }

    public ArrayList<TestQuestion> getQuestions() {
        return questions;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getQuestionCount() {
        return questions.size();
    }

    public TestQuestion getCurrentQuestion() {
        return questions.get(currentIndex);
    }

    /** Moves to the next question and returns it. */
    public TestQuestion nextQuestion() {
        // Caller must check that a next question exists. With 3 questions the index goes 0, 1, 2,
        // and a third call asks for index 3, which makes ArrayList.get throw
        // IndexOutOfBoundsException.
        currentIndex++;
        return getCurrentQuestion();
    }

    public int getRightCount() {
        int count = 0;
        for (TestQuestion question : questions) {
            if (question.isAnswered() && question.isCorrect()) {
                count++;
            }
        }
        return count;
    }

    public int getWrongCount() {
        int count = 0;
        for (TestQuestion question : questions) {
            // The answered check keeps unanswered questions out, so getQuestionCount minus right
            // minus wrong gives the unanswered count.
            if (question.isAnswered() && !question.isCorrect()) {
                count++;
            }
        }
        return count;
    }
}
