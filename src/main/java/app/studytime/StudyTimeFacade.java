/*
 * Process-wide entry point for study-time tracking. The constructor builds one StudyTimeTracker
 * wired to a StudyTimeStore, a SystemClock2 and a StudyHistoryUpdater, plus one mode tracker per
 * context, each of which receives this facade. Mode trackers report context entry, exit, pause and
 * activity through the methods ending in 2, which read a snapshot to drop signals from another
 * context before delegating to the tracker. App lifecycle callbacks and the periodic tick go
 * straight to the tracker, which does all time accounting and saving. init must run before
 * getInstance, which throws otherwise.
 */
package app.studytime;

import android.content.Context;
import android.util.Log;

import app.mode.DialogueModeTracker;
import app.mode.FlashcardsModeTracker;
import app.mode.LessonModeTracker;
import app.mode.ListeningModeTracker;
import app.mode.QuizModeTracker;
import app.mode.ReadingModeTracker;
import app.studytime.log.StudyHistoryUpdater;
import app.studytime.store.StudyTimeRepository;
import app.studytime.store.StudyTimeStore;

/**
 * Facade / Singleton d’accès au tracker de temps d’étude.
 */
public final class StudyTimeFacade {

    private static final String TAG = "StudyTimeFacade";

    /** Debug (logcat). */
    private static final boolean DEBUG = false;

    /**
     * Set by init under the class lock; volatile so getInstance on any thread sees the fully built
     * instance.
     */
    public static volatile StudyTimeFacade INSTANCE;

    public final StudyTimeTracker tracker;

    // Bridges pour chaque contexte
    public final LessonModeTracker contextBridge;
    public final QuizModeTracker signalBridge;
    public final FlashcardsModeTracker clockBridge;
    public final DialogueModeTracker activityBridge;
    public final ReadingModeTracker timeoutBridge;
    public final ListeningModeTracker exitBridge;

    public StudyTimeFacade(Context context) {
        // The application context is passed on instead of the caller's context, so a short-lived
        // Activity given here is not handed to the long-lived store and history updater.
        Context appContext = context.getApplicationContext();

        StudyTimeRepository store = new StudyTimeStore(appContext);
        StudyClock clock = new SystemClock2();
        DayTotalListener listener = new StudyHistoryUpdater(appContext);

        this.tracker = new StudyTimeTracker(store, clock, listener);

        // Bridges are built after tracker is assigned and receive this facade while the
        // constructor is still running. Their constructors therefore see tracker set, but the
        // bridge fields not yet assigned are still null.
        this.contextBridge = new LessonModeTracker(this);
        this.signalBridge = new QuizModeTracker(this);
        this.clockBridge = new FlashcardsModeTracker(this);
        this.activityBridge = new DialogueModeTracker(this);
        this.timeoutBridge = new ReadingModeTracker(this);
        this.exitBridge = new ListeningModeTracker(this);
    }

    /**
     * Initialise le singleton s'il ne l'est pas encore.
     */
    public static synchronized void init(Context context) {
        // A second call does nothing, even if it passes a different context.
        if (INSTANCE == null) {
            INSTANCE = new StudyTimeFacade(context);
        }
    }

    public static StudyTimeFacade getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("StudyTimeFacade is not initialized. Call initialize() first.");
        }
        return INSTANCE;
    }

    /** Contextes fonctionnels (bridges “sources” des événements) */

    public DialogueModeTracker getActivityBridge() {
        return activityBridge;
    }

    public FlashcardsModeTracker getClockBridge() {
        return clockBridge;
    }

    public TrackerSnapshot getSnapshot() {
        return tracker.snapshot();
    }

    public long getTotalMs() {
        return tracker.getTotalMs();
    }

    public LessonModeTracker getContextBridge() {
        return contextBridge;
    }

    public ListeningModeTracker getExitBridge() {
        return exitBridge;
    }

    public QuizModeTracker getSignalBridge() {
        return signalBridge;
    }

    public ReadingModeTracker getTimeoutBridge() {
        return timeoutBridge;
    }

    public final void logDebug(String message) {
        // Any RuntimeException from Log.d is swallowed, so a logging failure does not interrupt
        // tracking.
        try {
            Log.d(TAG, message);
        } catch (RuntimeException ignored) {
            // Erreur de journalisation ignorée.
        }
    }

    public final void trace(@SuppressWarnings("UnusedParameters") String message) {
        // With DEBUG false, trace drops the message, although callers still build the string.
        if (!DEBUG) {
            return;
        }
        logDebug(message);
    }

    // Lifecycle global

    /**
     * Signal global "l'app passe en arrière-plan".
     */
    public void onAppBackgrounded() {
        trace("onAppBackgrounded");
        tracker.onAppBackgrounded();
    }

    /**
     * Signal global "retour au premier plan".
     */
    public void onAppForegrounded() {
        trace("onAppForegrounded");
        tracker.onAppForegrounded();
    }

    /** Transmet le signal d'un bridge au tracker si le contexte correspond. */
    public void onBridgeActivitySignal2(ContextType contextType, ActivityStrength strength) {
        TrackerSnapshot snap = tracker.snapshot();

        // A signal is dropped only when the tracker is ACTIVE or PAUSED under a different context.
        // When the tracker is IDLE the signal is forwarded, but the tracker ignores it. Example: a
        // QUIZ signal while LESSON is current is logged and dropped, while the same signal with
        // QUIZ current and PAUSED resumes counting.
        if (snap.getState() != TrackerState.IDLE
                && snap.getContext() != null
                && snap.getContext() != contextType) {
            logDebug("Ignoring bridge activity signal because current context is different. "
                    + "Bridge=" + contextType + ", current=" + snap.getContext());
            return;
        }

        trace("onBridgeActivitySignal(" + contextType + ", " + strength + ")");
        tracker.onActivitySignal(strength);
    }

    public void onBridgeContextEntered2(ContextType contextType) {
        trace("onBridgeContextEntered(" + contextType + ")");
        // No context check here: entering any context credits the running segment of the previous
        // one, replaces it, and starts in ACTIVE.
        tracker.startContext2(contextType);
    }
    public void onBridgeContextExited2(ContextType contextType) {
        TrackerSnapshot snap = tracker.snapshot();

        // An exit while IDLE is ignored, and an exit for a context that is not current is logged
        // and dropped, so a late exit cannot stop the context that replaced it. Otherwise
        // stopContext credits the segment, goes IDLE and flushes with the listener.
        if (snap.getState() == TrackerState.IDLE) {
            trace("onBridgeContextExited(" + contextType + ") ignored because tracker is IDLE");
            return;
        }

        if (snap.getContext() != contextType) {
            logDebug("Ignoring context exit from bridge because current context is different. "
                    + "Bridge=" + contextType + ", current=" + snap.getContext());
            return;
        }

        trace("onBridgeContextExited(" + contextType + ")");
        tracker.stopContext();
    }
    public void onBridgeContextResumedPaused2(ContextType contextType) {
        // Also unchecked: the tracker credits any ACTIVE time, then adopts this context as PAUSED,
        // so counting resumes only on the next activity signal.
        trace("onBridgeContextResumedPaused(" + contextType + ")");
        tracker.onContextResumedPaused(contextType);
    }

    /**
     * Tick périodique.
     */
    public void tick() {
        // Timeout pauses and the 30-second autosave happen only inside tick2, so this must be
        // called periodically while a context is open.
        tracker.tick2();
    }
}
