/*
 * A typed-answer question stores the given string under givenAnswerResult and judges it against
 * the expected value; it sets no learning_repetitions entry, so it adds nothing to a deck's
 * repetition total.
 */
package app.quiz4;

public class InputQuestion extends Question {
    public InputQuestion(String question, String rightAnswerValue) {
        super("Input");
        this.getProperties().put("question", question);
        this.getProperties().put("rightAnswerValue", rightAnswerValue);
        this.getProperties().put("givenAnswerResult", null);
        this.getProperties().put("srs_answerQuality", null);
    }

    @Override
    public void setAnswer(Object value) {
        if (!this.answered) {
            String strValue = (String) value;
            this.getProperties().put("givenAnswerResult", strValue);
            this.answered = true;
        }
    }

    @Override
    public boolean isCorrect() {
        String strValue = (String) this.getProperties().get("givenAnswerResult");
        Object rightAnswerStrValue = this.getProperties().get("rightAnswerValue");
        // Exact, case-sensitive match with no trimming: " cat" against "cat" is wrong, and an
        // unanswered question is wrong.
        return strValue != null && strValue.equals(rightAnswerStrValue);
    }
}
