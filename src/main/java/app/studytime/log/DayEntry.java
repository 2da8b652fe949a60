/*
 * Immutable, serializable record of one day's studied time and goal, both in milliseconds; a null
 * date is stored as an empty string and negative times as zero.
 */
package app.studytime.log;

import java.io.Serializable;

public final class DayEntry implements Serializable {

    public final String date;
    public final long progressMs;
    public final long goalMs;

    public DayEntry(String date, long progressMs, long goalMs) {
        this.date = date == null ? "" : date;
        this.progressMs = Math.max(0L, progressMs);
        this.goalMs = Math.max(0L, goalMs);
    }

    public String getDate() {
        return date;
    }

    public long getProgressMs() {
        return progressMs;
    }

    public long getGoalMs() {
        return goalMs;
    }
}
