/*
 * Immutable, serializable snapshot of one day's progress against its goal. The constructor clamps
 * the times and the session count at zero and percent into 0..100, but stores goalReached exactly
 * as passed, so keeping it in line with the times is up to the caller.
 */
package app.studytime.log;

import java.io.Serializable;

public final class ProgressSummary implements Serializable {

    public final long progressMs;
    public final long goalMs;
    public final int sessionCount;
    public final int percent;
    public final boolean goalReached;

    public ProgressSummary(long progressMs, long goalMs, int sessionCount, int percent, boolean goalReached) {
        this.progressMs = Math.max(0L, progressMs);
        this.goalMs = Math.max(0L, goalMs);
        this.sessionCount = Math.max(0, sessionCount);
        this.percent = Math.max(0, Math.min(100, percent));
        this.goalReached = goalReached;
    }

    public long getProgressMs() {
        return progressMs;
    }

    public long getGoalMs() {
        return goalMs;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public int getPercent() {
        return percent;
    }

    public boolean isGoalReached() {
        return goalReached;
    }
}
