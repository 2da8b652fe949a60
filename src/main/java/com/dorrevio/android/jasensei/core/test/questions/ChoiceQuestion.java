/*
 * Multiple-choice question that puts its choices, the right position and the right choice's text
 * into the shared QuestionData. An answer is compared by position.
 */
package com.dorrevio.android.jasensei.core.test.questions;

import java.util.ArrayList;

/** A multiple choice question; the answer is the position (Integer) of the chosen choice. */
public class ChoiceQuestion extends TestQuestion {

    public ChoiceQuestion(String question, ArrayList<String> choices, int rightAnswerPosition, long wordId) {
        super(question, wordId);
        getData().setValue("choices", choices);
        getData().setValue("rightAnswerPosition", Integer.valueOf(rightAnswerPosition));
        // Looks up the text by position, so a position outside the choices list throws at
        // construction.
        getData().setValue("rightAnswerValue", choices.get(rightAnswerPosition));
    }

    @Override
    protected void storeAnswer(Object answer) {
        getData().setValue("givenAnswerPosition", (Integer) answer);
    }

    @Override
    public boolean isCorrect() {
        // The isAnswered check runs first, so equals is never called before a given position is
        // stored. Integers compare by value, so a given 2 against a right 2 is correct.
        return isAnswered() && getData().getValue("givenAnswerPosition").equals(getData().getValue("rightAnswerPosition"));
    }
}
