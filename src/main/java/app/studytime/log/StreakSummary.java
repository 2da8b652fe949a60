/*
 * Immutable, serializable pair of the current and longest runs of days on which the goal was met;
 * negative counts are stored as zero.
 */
package app.studytime.log;

import java.io.Serializable;

public final class StreakSummary implements Serializable {

    public final int currentStreak;
    public final int longestStreak;

    public StreakSummary(int currentStreak, int longestStreak) {
        this.currentStreak = Math.max(0, currentStreak);
        this.longestStreak = Math.max(0, longestStreak);
    }

    public int getCurrentStreak() {
        return currentStreak;
    }

    public int getLongestStreak() {
        return longestStreak;
    }
}
