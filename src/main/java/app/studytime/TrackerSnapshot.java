/*
 * Immutable copy of the tracker's state, context, daily total, day key and last-activity wall
 * time. It is taken under the tracker's lock, so the facade can compare state and context without
 * holding that lock.
 */
package app.studytime;

/**
 * Vue non mutable de l’état du tracker.
 */
public final class TrackerSnapshot {
    public final TrackerState state;
    public final ContextType context;
    public final long totalMs;
    public final String day;
    public final long lastActivityMs;

    public TrackerSnapshot(TrackerState state,
                           ContextType context,
                           long totalMs,
                           String day,
                           long lastActivityMs) {
        this.state = state;
        this.context = context;
        this.totalMs = totalMs;
        // A null day is stored as an empty string, so getDay never returns null.
        this.day = day != null ? day : "";
        this.lastActivityMs = lastActivityMs;
    }

    public ContextType getContext() { return context; }
    public String getDay() { return day; }
    public TrackerState getState() { return state; }
    public long getTotalMs() { return totalMs; }
}
