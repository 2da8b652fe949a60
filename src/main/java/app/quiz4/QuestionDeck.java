/*
 * Holds questions in insertion order with a cursor index; the navigation methods move the cursor
 * and return the question it lands on. Counts and filtered lists are rebuilt on each call by
 * scanning every question's answered flag and, for answered ones, isCorrect. Adding or removing
 * questions never moves the cursor.
 */
package app.quiz4;

import java.util.ArrayList;
import java.util.LinkedList;

public class QuestionDeck {

    public LinkedList questions;
    /**
     * Can be left outside 0..size-1, for example -1 after last() on an empty deck, or past the end
     * after remove.
     */
    public int index;

    public QuestionDeck() {
        this.questions = new LinkedList();
        this.index = 0;
    }

    // Multiple-choice questions are cast to their own type, others pass through unchanged.
    public final Question unwrap(Question value) {
        if (value instanceof MultipleChoiceQuestion) {
            return ((MultipleChoiceQuestion) value);
        } else {
            return value;
        }
    }

    public void add(Question value) {
        this.questions.add(value);
    }

    public void addAll(ArrayList value) {
        for (Object item : value) {
            this.add((Question) item);
        }
    }

    public Question getCurrent() {
        return this.get(this.index);
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Sums the learning repetitions of all questions.
     **/
    public int getTotalRepetitions() {
        // Questions without a learning_repetitions entry add nothing to the total.
        int reps = 0;
        for (Object value : this.questions) {
            Question question = (Question) value;
            Object entry = question.getProperties().get("learning_repetitions");
            if (entry != null) {
                reps += (int) entry;
            }
        }

        return reps;
    }

    public int getSize() {
        return this.questions.size();
    }

    public int getAnsweredCount() {
        return this.getAnswered().size();
    }

    public int getUnansweredCount() {
        return this.getUnanswered().size();
    }

    public int getCorrectCount() {
        return this.getCorrect().size();
    }

    public int getIncorrectCount() {
        return this.getIncorrect().size();
    }

    /**
     * Returns null only for an empty deck; otherwise LinkedList.get walks the list and throws for
     * an index outside 0..size-1.
     */
    public Question get(int value) {
        return this.questions.size() > 0 ? ((Question) this.questions.get(value)) : null;
    }

    public LinkedList getQuestions() {
        return this.questions;
    }

    public ArrayList getAnswered() {
        ArrayList answered = new ArrayList();
        for (Object obj : this.questions) {
            Question question = (Question) obj;
            if (question.isAnswered()) {
                answered.add(question);
            }
        }

        return answered;
    }

    public ArrayList getUnanswered() {
        ArrayList unanswered = new ArrayList();
        for (Object obj : this.questions) {
            Question question = (Question) obj;
            if (!question.isAnswered()) {
                unanswered.add(question);
            }
        }

        return unanswered;
    }

    public ArrayList getCorrect() {
        // Only answered questions are judged, so an unanswered one appears in neither getCorrect
        // nor getIncorrect.
        ArrayList correct = this.getAnswered();
        ArrayList results = new ArrayList();
        for (Object obj : correct) {
            Question question = unwrap((Question) obj);
            if (question.isCorrect()) {
                results.add(question);
            }
        }

        return results;
    }

    public ArrayList getIncorrect() {
        ArrayList incorrect = this.getAnswered();
        ArrayList results = new ArrayList();
        for (Object obj : incorrect) {
            Question question = unwrap((Question) obj);
            if (!question.isCorrect()) {
                results.add(question);
            }
        }

        return results;
    }

    public Question first() {
        Question question = this.get(0);
        this.index = 0;
        return question;
    }

    /**
     * On an empty deck get(-1) returns null and the index becomes -1.
     */
    public Question last() {
        Question question = this.get(this.getSize() - 1);
        this.index = this.getSize() - 1;
        return question;
    }

    public Question next() {
        Question question = null;
        int nextIndex = this.index + 1;
        // Stops at the last question without wrapping: it returns null and leaves the index
        // unchanged.
        if (nextIndex < this.questions.size()) {
            question = this.get(nextIndex);
            this.index = nextIndex;
        }

        return question;
    }

    /**
     * Always moves at least one step, wrapping to 0 past the end, and recurses past answered
     * questions; a positive unanswered count ensures it stops within size steps. With three
     * questions, index 2 and only question 1 unanswered, the index becomes 0, which is answered,
     * then 1, which is returned.
     */
    public Question nextUnanswered() {
        Question question = null;
        int unansweredCount = this.getUnansweredCount();
        if (unansweredCount > 0) {
            this.index++;
            if (this.index >= this.questions.size()) {
                this.index = 0;
            }

            question = this.get(this.index);
            if (question.isAnswered()) {
                return this.nextUnanswered();
            }
        }

        return question;
    }

    public Question previous() {
        Question question = null;
        int prevIndex = this.index - 1;
        // Clamps at 0, so at the start it returns the first question again; null comes only from
        // an empty deck.
        if (prevIndex < 0) {
            prevIndex = 0;
        }

        if (prevIndex < this.questions.size()) {
            question = this.get(prevIndex);
            this.index = prevIndex;
        }

        return question;
    }

    public Question seek(int value) {
        if (value < 0) {
            value = 0;
        }

        // There is no upper clamp, and the index is set before get, so an out-of-range value stays
        // in index even when get throws.
        this.index = value;
        return this.get(value);
    }

    public void remove(int value) {
        // The index is not adjusted, so the cursor may then point to a different question or past
        // the end.
        this.questions.remove(value);
    }
}
