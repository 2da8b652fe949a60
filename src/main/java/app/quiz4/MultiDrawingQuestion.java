/*
 * A drawing question with several sets of stroke paths; it shares the type string "Drawing" with
 * DrawingQuestion, so the type alone does not tell them apart, and it records a Boolean outcome as
 * its answer.
 */
package app.quiz4;

import java.util.ArrayList;

public class MultiDrawingQuestion extends Question implements Cloneable {
    public MultiDrawingQuestion(String question, String rightAnswerValue, ArrayList multiDrawingStrokesPaths) {
        super("Drawing");
        this.getProperties().put("question", question);
        this.getProperties().put("rightAnswerValue", rightAnswerValue);
        this.getProperties().put("givenAnswerResult", null);
        this.getProperties().put("srs_answerQuality", null);
        this.getProperties().put("learning_repetitions", 0);
        this.getProperties().put("multiDrawingStrokesPaths", multiDrawingStrokesPaths);
    }

    /**
     * Stores true without marking the question answered.
     */
    public void markCorrect() {
        this.getProperties().put("givenAnswerResult", true);
    }

    @Override
    public void setAnswer(Object value) {
        if (!this.answered) {
            Boolean givenAnswerResult = (Boolean) value;
            this.getProperties().put("givenAnswerResult", givenAnswerResult);
            this.answered = true;
        }
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone copies fields shallowly, so the copy shares this question's PropertyBag
            // and its entries; because this class implements Cloneable, the catch is not reached.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace(System.err);
        }
        return o;
    }

    @Override
    public boolean isCorrect() {
        // Unboxes the stored Boolean, so setAnswer or markCorrect must have run first.
        return (boolean) this.getProperties().get("givenAnswerResult");
    }
}
