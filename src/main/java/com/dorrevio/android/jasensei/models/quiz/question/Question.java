package com.dorrevio.android.jasensei.models.quiz.question;

import java.util.HashMap;

/**
 * One quiz question about a phrase. Its values hold what the screen shows ("question") and the
 * expected answer ("rightAnswerValue"). correct stays null until the question is answered.
 */
public abstract class Question {

    private final Long phraseId;
    private final HashMap<String, Object> values = new HashMap<>();
    private Boolean correct = null;

    protected Question(Long phraseId, String question, String rightAnswerValue) {
        this.phraseId = phraseId;
        values.put("question", question);
        values.put("rightAnswerValue", rightAnswerValue);
    }

    public HashMap<String, Object> getValues() {
        return values;
    }

    public Long getPhraseId() {
        return phraseId;
    }

    public void setCorrect(Boolean correct) {
        this.correct = correct;
    }

    public Boolean getCorrect() {
        return correct;
    }

    public boolean isAnswered() {
        return correct != null;
    }
}
