/*
 * Base for every quiz question: each subclass sets its type string, puts its own data under string
 * keys in the PropertyBag, and implements setAnswer and isCorrect. The answered flag is shared
 * with those implementations, which record an answer only while it is false. QuestionDeck reads
 * the flag to sort questions into answered and unanswered.
 */
package app.quiz4;

public abstract class Question {
    public String type;
    /**
     * Subclass setAnswer methods ignore input while this is true; setAnswered(false) lets a new
     * answer be recorded.
     */
    public boolean answered = false;
    /**
     * Both review times start null, and the setters store any value, null included.
     */
    public Long lastReview;
    public Long nextReview;
    public String questionHtml = "";
    public String answerHtml = "";
    public String hintHtml = "";
    public String explanation = "";
    public String note = "";
    public String solution = "";
    public Object tag = null;
    /**
     * Created once in the constructor and returned by getProperties, so callers edit it in place.
     */
    public PropertyBag properties;

    /**
     * The value's type depends on the subclass: an Integer index, a String, or a Boolean outcome.
     */
    public abstract void setAnswer(Object value);

    public abstract boolean isCorrect();

    public void setTag(Object value) {
        this.tag = value;
    }

    public void setNextReview(Long value) {
        this.nextReview = value;
    }

    public Question(String type) {
        this.type = type;
        this.properties = new PropertyBag();
    }

    public String getQuestionHtml() {
        return this.questionHtml;
    }

    public String getAnswerHtml() {
        return this.answerHtml;
    }

    public String getHintHtml() {
        return this.hintHtml;
    }

    public String getExplanation() {
        return this.explanation;
    }

    public String getNote() {
        return this.note;
    }

    public String getSolution() {
        return this.solution;
    }

    public Long getLastReview() {
        return this.lastReview;
    }

    public Object getTag() {
        return this.tag;
    }

    public PropertyBag getProperties() {
        return this.properties;
    }

    public Long getNextReview() {
        return this.nextReview;
    }

    public boolean isAnswered() {
        return this.answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }

    public void setQuestionHtml(String questionHtml) {
        this.questionHtml = questionHtml;
    }

    public void setAnswerHtml(String answerHtml) {
        this.answerHtml = answerHtml;
    }

    public void setHintHtml(String hintHtml) {
        this.hintHtml = hintHtml;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSolution(String solution) {
        this.solution = solution;
    }

    public void setLastReview(Long lastReview) {
        this.lastReview = lastReview;
    }
}
