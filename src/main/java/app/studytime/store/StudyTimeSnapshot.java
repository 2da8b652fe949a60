/*
 * Immutable value passed through StudyTimeRepository, holding a day key, a running total and a
 * last-activity value.
 */
package app.studytime.store;

public final class StudyTimeSnapshot {

    public final String dayKey;
    public final long totalMs;
    public final long lastActivityWallMs;

    public StudyTimeSnapshot(String dayKey, long totalMs, long lastActivityWallMs) {
        // A null key becomes an empty string, so getDayKey never returns null.
        this.dayKey = dayKey == null ? "" : dayKey;
        this.totalMs = totalMs;
        this.lastActivityWallMs = lastActivityWallMs;
    }

    public String getDayKey() {
        return dayKey;
    }

    public long getTotalMs() {
        return totalMs;
    }

    public long getLastActivityWallMs() {
        return lastActivityWallMs;
    }
}
