/*
 * A speed-reading question records a Boolean outcome once through setAnswer; the constructor also
 * seeds a character count of 0 that this class never changes.
 */
package app.quiz4;

public class SpeedReadingQuestion extends Question {
    public SpeedReadingQuestion(String question, String rightAnswerValue) {
        super("SpeedReading");
        this.getProperties().put("question", question);
        this.getProperties().put("rightAnswerValue", rightAnswerValue);
        this.getProperties().put("givenAnswerResult", null);
        this.getProperties().put("srs_answerQuality", null);
        this.getProperties().put("number_japanese_characters_to_read", 0);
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
        // Unboxes the stored Boolean, so setAnswer must have run first; the constructor stores
        // null.
        return (boolean) this.getProperties().get("givenAnswerResult");
    }
}
