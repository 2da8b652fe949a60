/*
 * The learner judges their own answer: setAnswer stores a Boolean verdict once, and isCorrect
 * reads it back, so the stored expected value plays no part in the check.
 */
package app.quiz4;

public class SelfValidationQuestion extends Question {
    public SelfValidationQuestion(String question, String rightAnswerValue) {
        super("SelfValidation");
        this.getProperties().put("question", question);
        this.getProperties().put("rightAnswerValue", rightAnswerValue);
        this.getProperties().put("givenAnswerResult", null);
        this.getProperties().put("srs_answerQuality", null);
        this.getProperties().put("learning_repetitions", 0);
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
    public boolean isCorrect() {
        Boolean givenAnswerResult = (Boolean) this.getProperties().get("givenAnswerResult");
        // Boolean.TRUE.equals treats a missing or null verdict as wrong instead of unboxing it.
        return Boolean.TRUE.equals(givenAnswerResult);
    }
}
