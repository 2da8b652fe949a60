/*
 * Fixes the inherited forwarding to ContextType.LISTENING, so each signal this tracker sends is
 * tagged as listening.
 */
package app.mode;

import app.studytime.ContextType;
import app.studytime.StudyTimeFacade;

public final class ListeningModeTracker extends ModeTracker {

    public ListeningModeTracker(StudyTimeFacade tracker) {
        super(tracker, ContextType.LISTENING);
    }
}
