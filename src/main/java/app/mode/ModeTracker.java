/*
 * Each final method forwards one activity or context-transition signal to the facade, always
 * tagged with the context fixed at construction. Subclasses only pick that context and cannot
 * override the forwarding.
 */
package app.mode;

import app.studytime.ActivityStrength;
import app.studytime.ContextType;
import app.studytime.StudyTimeFacade;

/**
 * Базовый tracker режима: передаёт сигналы активности и переходы контекста
 * своего {@link ContextType} в {@link StudyTimeFacade}.
 */
public abstract class ModeTracker {

    /**
     * Both fields are public but final, set once in the constructor and never reassigned.
     */
    public final ContextType mode;
    public final StudyTimeFacade tracker;

    public ModeTracker(StudyTimeFacade tracker, ContextType mode) {
        this.tracker = tracker;
        this.mode = mode;
    }

    public final void onWeakActivity() {
        // The three activity methods differ only in the strength value they pass, while the mode
        // stays the same.
        tracker.onBridgeActivitySignal2(mode, ActivityStrength.ACTIVITY_WEAK);
    }

    public final void onMediumActivity() {
        tracker.onBridgeActivitySignal2(mode, ActivityStrength.ACTIVITY_MEDIUM);
    }

    public final void onStrongActivity() {
        tracker.onBridgeActivitySignal2(mode, ActivityStrength.ACTIVITY_STRONG);
    }

    public final void onContextResumedPaused() {
        tracker.onBridgeContextResumedPaused2(mode);
    }

    public final void onContextEntered() {
        tracker.onBridgeContextEntered2(mode);
    }

    public final void onContextExited() {
        tracker.onBridgeContextExited2(mode);
    }
}
