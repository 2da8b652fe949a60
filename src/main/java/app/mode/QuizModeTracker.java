package app.mode;

import app.studytime.ContextType;
import app.studytime.StudyTimeFacade;

/**
 * Forwards every signal under ContextType.QUIZ.
 */
public final class QuizModeTracker extends ModeTracker {

    public QuizModeTracker(StudyTimeFacade tracker) {
        super(tracker, ContextType.QUIZ);
    }
}
