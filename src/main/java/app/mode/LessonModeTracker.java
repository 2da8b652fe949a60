/*
 * Fixes the inherited forwarding to ContextType.LESSON, so each signal this tracker sends is
 * tagged as a lesson.
 */
package app.mode;

import app.studytime.ContextType;
import app.studytime.StudyTimeFacade;

public final class LessonModeTracker extends ModeTracker {

    public LessonModeTracker(StudyTimeFacade tracker) {
        super(tracker, ContextType.LESSON);
    }
}
