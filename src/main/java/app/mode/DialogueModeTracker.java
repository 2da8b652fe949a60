/*
 * Fixes the inherited forwarding to ContextType.DIALOGUE, so each signal this tracker sends is
 * tagged as dialogue.
 */
package app.mode;

import app.studytime.ContextType;
import app.studytime.StudyTimeFacade;

public final class DialogueModeTracker extends ModeTracker {

    public DialogueModeTracker(StudyTimeFacade tracker) {
        super(tracker, ContextType.DIALOGUE);
    }
}
