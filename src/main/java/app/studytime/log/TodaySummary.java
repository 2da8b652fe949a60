/*
 * Immutable, serializable bundle of the results TodayReporter builds for the today screen.
 * Progress and streak summaries are required. The week-day list is copied into an unmodifiable
 * list, and null becomes an empty list, so later changes to the caller's list do not show through.
 */
package app.studytime.log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TodaySummary implements Serializable {

    public final ProgressSummary progressSummary;
    public final StreakSummary streakSummary;
    public final List<WeekDayState> weekDays;

    public TodaySummary(
            ProgressSummary progressSummary,
            List<WeekDayState> weekDays,
            StreakSummary streakSummary
    ) {
        if (progressSummary == null) {
            throw new IllegalArgumentException("progressSummary must not be null");
        }
        if (streakSummary == null) {
            throw new IllegalArgumentException("streakSummary must not be null");
        }

        this.progressSummary = progressSummary;
        this.streakSummary = streakSummary;
        this.weekDays = weekDays == null
                ? Collections.<WeekDayState>emptyList()
                : Collections.unmodifiableList(new ArrayList<WeekDayState>(weekDays));
    }

    public ProgressSummary getProgressSummary() {
        return progressSummary;
    }

    public StreakSummary getStreakSummary() {
        return streakSummary;
    }

    public List<WeekDayState> getWeekDays() {
        return weekDays;
    }
}
