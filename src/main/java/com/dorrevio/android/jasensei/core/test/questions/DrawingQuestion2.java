package com.dorrevio.android.jasensei.core.test.questions;

import java.util.ArrayList;

/**
 * A drawing question: the characters of the word are drawn one after the other.
 * "multiDrawingStrokesPaths" holds, for each character, the list of its stroke paths. The answer
 * (Boolean) says whether the drawing passed.
 */
public class DrawingQuestion2 extends TestQuestion {

    public DrawingQuestion2(String question, String rightAnswerValue, ArrayList<ArrayList> multiDrawingStrokesPaths, long wordId) {
        super(question, wordId);
        getData().setValue("rightAnswerValue", rightAnswerValue);
        getData().setValue("multiDrawingStrokesPaths", multiDrawingStrokesPaths);
    }

    @Override
    protected void storeAnswer(Object answer) {
        getData().setValue("givenAnswerResult", (Boolean) answer);
    }

    @Override
    public boolean isCorrect() {
        return isAnswered() && Boolean.TRUE.equals(getData().getValue("givenAnswerResult"));
    }
}
