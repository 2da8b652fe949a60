/*
 * Holds the questions of one quiz and an index into them. The getters walk the questions in order,
 * and the counters go by each question's correct value.
 */
package com.dorrevio.android.jasensei.models.quiz.session;

import com.dorrevio.android.jasensei.models.quiz.question.Question;

import java.util.ArrayList;

/**
 * The questions of one quiz and the position of the one being asked.
 */
public class Quiz {

    public final ArrayList<Question> questions;
    public int currentIndex = 0;

    public Quiz(ArrayList<Question> questions) {
        this.questions = questions;
    }

    public Question currentQuestion() {
        return questions.get(currentIndex);
    }

    /**
     * Advances before reading, so the caller must check that a question is left: past the last
     * one, get throws IndexOutOfBoundsException and currentIndex stays advanced.
     */
    public Question nextQuestion() {
        currentIndex++;
        return currentQuestion();
    }

    public ArrayList<Question> getAnsweredQuestions() {
        ArrayList<Question> answered = new ArrayList<>();
        for (Question question : questions) {
            if (question.isAnswered()) {
                answered.add(question);
            }
        }
        return answered;
    }

    /**
     * Counts only TRUE answers; unanswered (null) questions count as neither right nor wrong, so
     * right plus wrong equals the answered count.
     */
    public int getRightCount() {
        int count = 0;
        for (Question question : questions) {
            if (Boolean.TRUE.equals(question.getCorrect())) {
                count++;
            }
        }
        return count;
    }

    public int getWrongCount() {
        int count = 0;
        for (Question question : questions) {
            if (Boolean.FALSE.equals(question.getCorrect())) {
                count++;
            }
        }
        return count;
    }
}
