/*
 * Fixes the inherited forwarding to ContextType.FLASHCARDS, so each signal this tracker sends is
 * tagged as flashcards.
 */
package app.mode;

import app.studytime.ContextType;
import app.studytime.StudyTimeFacade;

public final class FlashcardsModeTracker extends ModeTracker {

    public FlashcardsModeTracker(StudyTimeFacade tracker) {
        super(tracker, ContextType.FLASHCARDS);
    }
}
