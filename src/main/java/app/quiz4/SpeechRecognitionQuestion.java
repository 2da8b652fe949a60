/*
 * A spoken-answer question records a Boolean outcome, either once through setAnswer or at any time
 * through markCorrect, and is correct only when that outcome is true.
 */
package app.quiz4;

public class SpeechRecognitionQuestion extends Question {
    public SpeechRecognitionQuestion(String question, String rightAnswerValue) {
        super("SpeechRecognition");
        this.getProperties().put("question", question);
        this.getProperties().put("rightAnswerValue", rightAnswerValue);
        this.getProperties().put("givenAnswerResult", null);
        this.getProperties().put("srs_answerQuality", null);
        this.getProperties().put("learning_repetitions", 0);
    }

    /**
     * Sets true without marking answered, so the deck still lists the question as unanswered and
     * setAnswer can still overwrite it.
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
    public boolean isCorrect() {
        Boolean givenAnswerResult = (Boolean) this.getProperties().get("givenAnswerResult");
        // An unanswered question holds null and yields false.
        return givenAnswerResult != null && givenAnswerResult;
    }
}
