/*
 * Holds the state that the quiz generators share (the question deck, the level and the question
 * type) and adds two lookups, one that turns a score ratio into a grade and one that turns a stage
 * count into a repeat count.
 */
package app.quiz;

import app.quiz4.QuestionDeck;

public abstract class QuizBase {
	
	public QuestionDeck questions;

    public int level;

	public int type;

    // ----------------------------------------------------------------------
    //  Public methods
    // ----------------------------------------------------------------------

    public int getLevel() {
        return level;
    }

    public QuestionDeck getQuestions() {
		return questions;
	}

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Maps a right-answer ratio to a grade where lower is better. For example, 7 of 10 is 70% and
     * gives 4, and 6 of 10 gives 5. A perfect 10 of 10 falls through every branch and gives 0. A
     * numerator of 0 or less skips the division and grades as 5.
     */
    public static int gradeFor(int numerator, int denominator) {
        int percentage = 0;

        if ( numerator > 0) {
            percentage = Math.round(100.0f * (float) numerator / (float) denominator);
        }

        int grade = 0;

        if (percentage < 70) {
            grade = 5;
        } else if (percentage < 85) {
            grade = 4;
        } else if (percentage < 100) {
            grade = 3;
        }

        return grade;

    }

    /**
     * Steps by stage range: below 5 gives 3, 5 to 20 gives 15, 21 to 30 gives 20, 31 to 50 gives
     * 30, 51 to 100 gives 40, and anything above gives 50.
     */
    public int repeatCountFor(int maxStage) {
        int parts = 3;

        if (maxStage < 5) {
            parts = 3;
        } else if (maxStage <= 20) {
            parts = 15;
        } else if (maxStage <= 30) {
            parts = 20;
        } else if (maxStage <= 50) {
            parts = 30;
        } else if (maxStage <= 100) {
            parts = 40;
        } else {
            parts = 50;
        }

        return parts;
    }

}
