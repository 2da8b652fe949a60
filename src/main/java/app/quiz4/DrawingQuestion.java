/*
 * A drawing question keeps its prompt, expected value and stroke paths in the inherited property
 * bag, and records only a Boolean outcome as the given answer.
 */
package app.quiz4;

import java.util.ArrayList;

public class DrawingQuestion extends Question {
    public DrawingQuestion(String question, String rightAnswerValue, ArrayList strokesPaths) {
        super("Drawing");
        this.getProperties().put("question", question);
        this.getProperties().put("rightAnswerValue", rightAnswerValue);
        this.getProperties().put("givenAnswerResult", null);
        this.getProperties().put("srs_answerQuality", null);
        this.getProperties().put("learning_repetitions", 0);
        this.getProperties().put("strokesPaths", strokesPaths);
    }

    /**
     * Sets the outcome to true without setting answered, so the deck still counts the question as
     * unanswered and a later setAnswer can overwrite it.
     */
    public void markCorrect() {
        this.getProperties().put("givenAnswerResult", true);
    }

    /**
     * Stores the result of the last check and marks the question answered; a later check
     * replaces it.
     */
    public void setCorrect(boolean value) {
        this.getProperties().put("givenAnswerResult", value);
        this.answered = true;
    }

    @Override
    public void setAnswer(Object value) {
        // Only the first answer is kept; setCorrect skips this check.
        if (!this.answered) {
            Boolean boolValue = (Boolean) value;
            this.getProperties().put("givenAnswerResult", boolValue);
            this.answered = true;
        }
    }

    @Override
    public boolean isCorrect() {
        // Unboxes the stored Boolean, so an outcome must be stored first; the constructor leaves
        // it null.
        return (boolean) this.getProperties().get("givenAnswerResult");
    }
}
