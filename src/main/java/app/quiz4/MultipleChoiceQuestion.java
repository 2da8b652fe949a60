/*
 * A multiple-choice question keeps its choice list and the index of the right choice; the answer
 * is an index, recorded together with the chosen text.
 */
package app.quiz4;

import java.util.ArrayList;

public class MultipleChoiceQuestion extends Question {

    public MultipleChoiceQuestion(String question, ArrayList choices, int rightAnswerPosition) {
        super("MultipleChoices");
        this.getProperties().put("question", question);
        this.getProperties().put("choices", choices);
        this.getProperties().put("rightAnswerPosition", rightAnswerPosition);
        if (choices != null) {
            // With choices [a, b, c] and position 1, rightAnswerValue becomes b; an out-of-range
            // position makes get throw.
            this.getProperties().put("rightAnswerValue", choices.get(rightAnswerPosition));
        }
        this.getProperties().put("srs_answerQuality", null);
        this.getProperties().put("learning_repetitions", 0);
    }

    @Override
    public void setAnswer(Object value) {
        if (!this.answered) {
            Integer choiceNumber = (Integer) value;
            ArrayList res = (ArrayList) this.getProperties().get("choices");
            // The Integer must index into choices, or this throws before anything is recorded.
            String choice = (String) res.get(choiceNumber);
            this.getProperties().put("givenAnswerPosition", choiceNumber);
            this.getProperties().put("givenAnswerValue", choice);
            this.answered = true;
        }
    }

    @Override
    public boolean isCorrect() {
        Integer rightAnswerPosition = (Integer) this.getProperties().get("rightAnswerPosition");
        Integer givenAnswerPosition = (Integer) this.getProperties().get("givenAnswerPosition");
        // Compares positions, not text, so the same string at another index counts as wrong; with
        // no answer yet the result is false.
        return (rightAnswerPosition != null && rightAnswerPosition.equals(givenAnswerPosition));
    }
}
