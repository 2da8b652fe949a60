package com.dorrevio.android.jasensei.core.test.questions;

/**
 * A self-evaluated question: the user recalls the answer ("rightAnswerValue") and says whether
 * it was right (Boolean answer).
 */
public class TypedQuestion extends TestQuestion {

    public TypedQuestion(String question, String rightAnswerValue, long wordId) {
        super(question, wordId);
        getData().setValue("rightAnswerValue", rightAnswerValue);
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
