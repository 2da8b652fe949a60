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

    /** The quiz screens' names: a pause keeps the quiz as the current context and a resume is an answer's activity. */
    public void start() {
        onContextEntered();
    }

    public void pause() {
        onContextResumedPaused();
    }

    public void resume() {
        onMediumActivity();
    }

    public void stop() {
        onContextExited();
    }
}
