package com.dorrevio.android.jasensei.core.test.questions;

/**
 * A question of the vocabulary test about one word ("wordId"); "question" is the text shown (or
 * the word id when the question is the word's audio). The first answer given counts.
 */
public abstract class TestQuestion {
    private final QuestionData data = new QuestionData();
    private boolean answered = false;

    protected TestQuestion(String question, long wordId) {
        data.setValue("question", question);
        data.setValue("wordId", Long.valueOf(wordId));
    }

    public QuestionData getData() {
        return data;
    }

    public long getWordId() {
        return ((Long) data.getValue("wordId")).longValue();
    }

    public boolean isAnswered() {
        return answered;
    }

    /** Stores the answer (see the subclasses for its type) unless one was already given. */
    public void setAnswer(Object answer) {
        if (!answered) {
            storeAnswer(answer);
            answered = true;
        }
    }

    protected abstract void storeAnswer(Object answer);

    public abstract boolean isCorrect();
}
