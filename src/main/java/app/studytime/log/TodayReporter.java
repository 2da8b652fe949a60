/*
 * Builds the data for the today screen: progress against the daily goal, a Monday-to-Sunday strip
 * for the current week, and current and longest streaks. buildTodaySummary reads today's date and
 * total from the StateProvider and the goal from the GoalProvider, writes that day into the stored
 * history, and then derives the week strip and streaks from the reloaded history. It also decides
 * the once-per-date celebration and marks the date in the celebration store. Dates are yyyy-MM-dd
 * strings throughout. The Context constructor wires live providers, while the other constructor
 * accepts any implementations.
 */
package app.studytime.log;

import android.content.Context;

import com.dorrevio.android.jasensei.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.studytime.StudyTimeFacade;
import app.studytime.TrackerSnapshot;
import app.studytime2.CelebrationStorage;
import app.studytime2.CelebrationStore;
import app.studytime2.StudyHistoryStorage;
import app.studytime2.StudyHistoryStore;

public final class TodayReporter {

    public final StateProvider stateProvider;
    public final StudyHistoryStore studyHistoryStorage;
    public final CelebrationStore goalCelebrationStorage;
    public final GoalProvider dailyGoalProvider;
    public final WeekDayNameProvider weekDayNameProvider;
    public final ContentDescriptionProvider weekDayContentDescriptionProvider;

    /**
     * Fixed one-character labels in Monday-first order; the order must match WEEK_DAY_NAME_RES_IDS
     * and the 0..6 indexes from mondayBasedIndex.
     */
    public static final String[] WEEK_DAY_NAMES = new String[] {
            "月", "火", "水", "木", "金", "土", "日"
    };

    /**
     * Localized weekday name resources in the same Monday-first order; the array length sets the
     * upper bound in clampWeekDayIndex.
     */
    public static final int[] WEEK_DAY_NAME_RES_IDS = new int[] {
            R.string.today_screen_week_day_name_monday,
            R.string.today_screen_week_day_name_tuesday,
            R.string.today_screen_week_day_name_wednesday,
            R.string.today_screen_week_day_name_thursday,
            R.string.today_screen_week_day_name_friday,
            R.string.today_screen_week_day_name_saturday,
            R.string.today_screen_week_day_name_sunday
    };

    /**
     * Source of today's date key and studied milliseconds; the Context constructor backs it with
     * StudyTimeFacade.
     */
    public interface StateProvider {
        long getTodayProgressMs();

        String getTodayDate();
    }

    /**
     * Supplies the goal in milliseconds; zero or less means no goal, which can never be reached.
     */
    public interface GoalProvider {
        long getDailyGoalMs();
    }

    public interface WeekDayNameProvider {
        String getWeekDayName(int dayIndex);
    }

    /**
     * Builds the accessibility text for one week cell from its Monday-based index, goal state and
     * whether it is today.
     */
    public interface ContentDescriptionProvider {
        String getWeekDayContentDescription(int dayIndex, boolean goalReached, boolean isCurrentDay);
    }

    /**
     * The fallback goal of 300000 ms becomes 5 minutes in createDailyGoalProvider. The facade is
     * looked up once here, so a null result stays null for this reporter's whole lifetime.
     */
    public TodayReporter(Context context) {
        this(
                createStateProvider(loadStateOrNull()),
                new StudyHistoryStorage(context),
                new CelebrationStorage(context),
                createDailyGoalProvider(context, 300000L),
                createWeekDayNameProvider(context),
                createWeekDayContentDescriptionProvider(context)
        );
    }

    public TodayReporter(
            StateProvider todayStateProvider,
            StudyHistoryStore studyHistoryStorage,
            CelebrationStore goalCelebrationStorage,
            GoalProvider dailyGoalProvider,
            WeekDayNameProvider weekDayNameProvider,
            ContentDescriptionProvider weekDayContentDescriptionProvider
    ) {
        // Every collaborator is required up front, so the builder methods use these fields without
        // null checks.
        if (todayStateProvider == null) {
            throw new IllegalArgumentException("todayStateProvider must not be null");
        }
        if (studyHistoryStorage == null) {
            throw new IllegalArgumentException("studyHistoryStorage must not be null");
        }
        if (goalCelebrationStorage == null) {
            throw new IllegalArgumentException("todayGoalCelebrationStorage must not be null");
        }
        if (dailyGoalProvider == null) {
            throw new IllegalArgumentException("dailyGoalProvider must not be null");
        }
        if (weekDayNameProvider == null) {
            throw new IllegalArgumentException("weekDayNameProvider must not be null");
        }
        if (weekDayContentDescriptionProvider == null) {
            throw new IllegalArgumentException("weekDayContentDescriptionProvider must not be null");
        }

        this.stateProvider = todayStateProvider;
        this.studyHistoryStorage = studyHistoryStorage;
        this.goalCelebrationStorage = goalCelebrationStorage;
        this.dailyGoalProvider = dailyGoalProvider;
        this.weekDayNameProvider = weekDayNameProvider;
        this.weekDayContentDescriptionProvider = weekDayContentDescriptionProvider;
    }

    public static StateProvider createStateProvider(final StudyTimeFacade state) {
        return new StateProvider() {
            @Override
            public long getTodayProgressMs() {
                // No facade means zero progress, and negative totals are clamped to zero.
                return state == null ? 0L : Math.max(0L, state.getTotalMs());
            }

            @Override
            public String getTodayDate() {
                // Falls back to the device's current date when there is no facade, no usable
                // snapshot day, or getSnapshot throws a runtime exception.
                if (state == null) {
                    return todayDateKey();
                }
                try {
                    TrackerSnapshot snapshot = state.getSnapshot();
                    if (snapshot == null || snapshot.getDay() == null || snapshot.getDay().length() <= 0) {
                        return todayDateKey();
                    }
                    return snapshot.getDay();
                } catch (RuntimeException e) {
                    return todayDateKey();
                }
            }
        };
    }

    public TodaySummary buildTodaySummary(boolean allowCelebration) {
        String todayDate = this.stateProvider.getTodayDate();
        long todayProgressMs = Math.max(0L, this.stateProvider.getTodayProgressMs());
        // A negative goal is treated as zero, which buildProgressSummary reports as no goal.
        long dailyGoalMs = Math.max(0L, this.dailyGoalProvider.getDailyGoalMs());
        // History is written before anything else, so the week strip and streaks include today's
        // latest total.
        List<DayEntry> updatedHistoryEntries = updateEntry(todayDate, todayProgressMs, dailyGoalMs);
        ProgressSummary progressSummary = buildProgressSummary(todayProgressMs, dailyGoalMs);
        // Needs the caller's permission, a reached goal and no earlier mark for this date; the
        // mark is set at once, so later calls for the same date do not celebrate again.
        boolean shouldCelebrateToday = allowCelebration
                && progressSummary.isGoalReached()
                && !this.goalCelebrationStorage.isPlayedOn(todayDate);
        if (shouldCelebrateToday) {
            this.goalCelebrationStorage.markPlayedOn(todayDate);
        }
        List<WeekDayState> weekDays = buildWeekDays(updatedHistoryEntries, todayDate, shouldCelebrateToday);
        StreakSummary streakSummary = buildStreakSummary(updatedHistoryEntries, todayDate);

        return new TodaySummary(progressSummary, weekDays, streakSummary);
    }

    public static String todayDateKey() {
        return formatToday();
    }

    public static String formatToday() {
        // Uses the device's default time zone; Locale.US keeps the digits and pattern independent
        // of the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static GoalProvider createDailyGoalProvider(Context context, long fallbackGoalMs) {
        Context applicationContext = context.getApplicationContext();
        long safeFallbackGoalMs = Math.max(0L, fallbackGoalMs);
        // Converts to whole minutes, at least 1: 300000 ms gives 5, and 90000 ms truncates to 1.
        // DailyGoal then replaces any value outside its allowed set with 5.
        final int fallbackGoalMinutes = (int) Math.max(1L, safeFallbackGoalMs / 60000L);
        return new GoalProvider() {
            @Override
            public long getDailyGoalMs() {
                // Preferences are read on every call, so a changed goal setting applies to the
                // next summary.
                return goalMillis(applicationContext, fallbackGoalMinutes);
            }
        };
    }

    public static WeekDayNameProvider createWeekDayNameProvider(Context context) {
        Context applicationContext = context.getApplicationContext();
        return new WeekDayNameProvider() {
            @Override
            public String getWeekDayName(int dayIndex) {
                return weekDayNameFor(applicationContext, dayIndex);
            }
        };
    }

    public static ContentDescriptionProvider createWeekDayContentDescriptionProvider(Context context) {
        Context applicationContext = context.getApplicationContext();
        return new ContentDescriptionProvider() {
            @Override
            public String getWeekDayContentDescription(int dayIndex, boolean goalReached, boolean isCurrentDay) {
                return buildContentDescription(applicationContext, dayIndex, goalReached, isCurrentDay);
            }
        };
    }

    public static long goalMillis(Context context, int fallbackGoalMinutes) {
        return DailyGoal.getGoalMillis(context, fallbackGoalMinutes);
    }

    /**
     * Maps Calendar's Sunday-first constants to 0 for Monday through 6 for Sunday; any unexpected
     * value also yields 6.
     */
    public final int mondayBasedIndex(Calendar calendar) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayOfWeek) {
            case Calendar.MONDAY:
                return 0;
            case Calendar.TUESDAY:
                return 1;
            case Calendar.WEDNESDAY:
                return 2;
            case Calendar.THURSDAY:
                return 3;
            case Calendar.FRIDAY:
                return 4;
            case Calendar.SATURDAY:
                return 5;
            case Calendar.SUNDAY:
            default:
                return 6;
        }
    }

    public static int clampWeekDayIndex(int dayIndex) {
        // Out-of-range indexes are pinned to the ends: -2 gives Monday and 9 gives Sunday.
        return Math.max(0, Math.min(WEEK_DAY_NAME_RES_IDS.length - 1, dayIndex));
    }

    public static String weekDayNameFor(Context context, int dayIndex) {
        return context.getString(WEEK_DAY_NAME_RES_IDS[clampWeekDayIndex(dayIndex)]);
    }

    public static String buildContentDescription(
            Context context,
            int dayIndex,
            boolean goalReached,
            boolean isCurrentDay
    ) {
        String dayName = context.getString(WEEK_DAY_NAME_RES_IDS[clampWeekDayIndex(dayIndex)]);
        String statusText = context.getString(
                goalReached
                        ? R.string.today_screen_week_day_status_completed
                        : R.string.today_screen_week_day_status_incomplete
        );

        // The current day's text adds the extra current-day label between the name and the status.
        if (isCurrentDay) {
            return context.getString(
                    R.string.today_screen_week_day_content_description_current,
                    dayName,
                    context.getString(R.string.today_screen_week_day_current_label),
                    statusText
            );
        }

        return context.getString(R.string.today_screen_week_day_content_description, dayName, statusText);
    }

    public final List<WeekDayState> buildWeekDays(List<DayEntry> entries, String todayDate, boolean shouldCelebrateToday) {
        // If the list repeats a date, the later entry is the one looked up.
        Map<String, DayEntry> entriesByDate = indexByDate(entries);
        Calendar todayCalendar = parseDateOrToday(todayDate);
        int todayIndex = mondayBasedIndex(todayCalendar);

        // Cloning leaves todayCalendar untouched; stepping back by todayIndex lands on this week's
        // Monday, so a Wednesday (index 2) moves back two days.
        Calendar cursor = (Calendar) todayCalendar.clone();
        cursor.add(Calendar.DATE, -todayIndex);

        List<WeekDayState> result = new ArrayList<WeekDayState>(WEEK_DAY_NAMES.length);
        for (int i = 0; i < WEEK_DAY_NAMES.length; i++) {
            String date = formatDate(cursor);
            String weekDayName = this.weekDayNameProvider.getWeekDayName(i);
            boolean isCurrentDay = i == todayIndex;
            DayEntry dayEntry = entriesByDate.get(date);
            boolean goalReached = isGoalReached(dayEntry);
            // Only today's cell can carry the celebration flag, and only when its stored entry
            // also shows the goal reached.
            boolean shouldCelebrate = isCurrentDay && goalReached && shouldCelebrateToday;
            result.add(
                    new WeekDayState(
                            WEEK_DAY_NAMES[i],
                            weekDayName,
                            goalReached,
                            isCurrentDay,
                            shouldCelebrate,
                            this.weekDayContentDescriptionProvider.getWeekDayContentDescription(i, goalReached, isCurrentDay)
                    )
            );
            // Adding by DATE rolls over month and year ends correctly.
            cursor.add(Calendar.DATE, 1);
        }
        return result;
    }

    public final ProgressSummary buildProgressSummary(long totalMs, long goalMs) {
        // A zero goal reports 0 percent and not reached, so an unset goal never triggers a
        // celebration.
        if (goalMs <= 0L) {
            return new ProgressSummary(totalMs, 0L, 0, 0, false);
        }

        // Example: 240000 of 300000 ms rounds to 80 percent; 450000 ms gives 150, which is clamped
        // to 100, and done is true once the total meets the goal.
        int percent = (int) Math.round((double) totalMs / goalMs * 100.0d);
        int clamped = Math.min(100, Math.max(0, percent));
        boolean done = totalMs >= goalMs;
        return new ProgressSummary(totalMs, goalMs, percent, clamped, done);
    }

    public final StreakSummary buildStreakSummary(List<DayEntry> entries, String today) {
        Map<String, DayEntry> indexed = indexByDate(entries);
        int current = countCurrentStreak(indexed, today);
        // The longest streak depends on the stored list order, because countLongestStreak only
        // compares neighbouring entries.
        int longest = countLongestStreak(entries);
        return new StreakSummary(current, longest);
    }

    public final List<DayEntry> updateEntry(String date, long progressMs, long goalMs) {
        // Without a date the history is returned as stored and nothing is written.
        if (date == null || date.length() == 0) {
            return this.studyHistoryStorage.loadHistory();
        }
        List<DayEntry> existingEntries = this.studyHistoryStorage.loadHistory();
        List<DayEntry> updatedEntries = new ArrayList<DayEntry>(existingEntries.size() + 1);
        boolean replaced = false;
        for (DayEntry existingEntry : existingEntries) {
            if (existingEntry == null) continue;

            if (date.equals(existingEntry.getDate())) {
                // Today's stored entry is overwritten with the current values rather than merged,
                // so a lower total replaces a higher stored one.
                updatedEntries.add(new DayEntry(date, progressMs, goalMs));
                replaced = true;
            } else {
                updatedEntries.add(existingEntry);
            }
        }
        if (!replaced) {
            updatedEntries.add(new DayEntry(date, progressMs, goalMs));
        }
        this.studyHistoryStorage.saveHistory(updatedEntries);
        // Reloading after the save returns the list as the store actually keeps it.
        return this.studyHistoryStorage.loadHistory();
    }

    public static StudyTimeFacade loadStateOrNull() {
        try {
            // A runtime failure from getInstance becomes null, which createStateProvider treats as
            // zero progress on the device date.
            return StudyTimeFacade.getInstance();
        } catch (RuntimeException e) {
            return null;
        }
    }

    public final Map<String, DayEntry> indexByDate(List<DayEntry> entries) {
        Map<String, DayEntry> result = new HashMap<String, DayEntry>();
        if (entries == null) return result;

        for (DayEntry entry : entries) {
            // Entries with empty dates are skipped, so they never match a formatted day key.
            if (entry == null || entry.getDate().length() == 0) continue;

            result.put(entry.getDate(), entry);
        }
        return result;
    }

    // Counts back from today, or from yesterday when today's goal is not reached yet.
    public final int countCurrentStreak(Map<String, DayEntry> indexed, String today) {
        int streak = 0;
        if (today == null || today.length() == 0) {
            return 0;
        }

        Calendar cursor = parseDateOrToday(today);
        // An unmet goal today does not break the streak yet; counting starts from yesterday
        // instead. Example: goals met on days 3 and 4 and not yet on day 5 give a streak of 2.
        if (!isGoalReached(indexed.get(today))) {
            cursor.add(Calendar.DATE, -1);
        }

        // The index holds finitely many dates, so walking backwards always reaches a day without a
        // reached goal and the loop ends.
        while (true) {
            String key = formatDate(cursor);
            if (!isGoalReached(indexed.get(key))) {
                return streak;
            }
            streak++;
            cursor.add(Calendar.DATE, -1);
        }
    }

    // Longest run of consecutive goal days, taken in the order the entries are listed.
    public final int countLongestStreak(List<DayEntry> entries) {
        List<String> achieved = new ArrayList<String>();
        for (DayEntry entry : entries) {
            // Null entries and days whose goal was zero or unmet are left out of the run.
            if (!isGoalReached(entry)) continue;

            achieved.add(entry.getDate());
        }

        if (achieved.isEmpty()) {
            return 0;
        }

        int longest = 0;
        int current = 0;
        String previous = null;
        for (String date : achieved) {
            // A run restarts whenever a date does not follow the one before it. Example: days 1,
            // 2, 3 and 5 give runs of 1, 2, 3 and then 1, so the result is 3.
            if (previous == null || !isNextDay(previous, date)) {
                current = 1;
            } else {
                current++;
            }
            longest = Math.max(longest, current);
            previous = date;
        }
        return longest;
    }

    public final boolean isGoalReached(DayEntry entry) {
        // A goal of zero or less never counts as reached, however much was studied.
        return entry != null && entry.getGoalMs() > 0L && entry.getProgressMs() >= entry.getGoalMs();
    }

    public final boolean isNextDay(String previousDate, String currentDate) {
        // An unparseable previous date falls back to now, so the check then compares against
        // tomorrow's key.
        Calendar previousCalendar = parseDateOrToday(previousDate);
        previousCalendar.add(Calendar.DATE, 1);
        return formatDate(previousCalendar).equals(currentDate);
    }

    public final String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    public final Calendar parseDateOrToday(String date) {
        Calendar calendar = Calendar.getInstance();
        if (date == null || date.length() == 0) {
            return calendar;
        }

        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Strict parsing rejects impossible values such as month 13. On any failure the
            // current date and time are returned; a successful parse yields midnight of that day.
            format.setLenient(false);
            java.util.Date parsed = format.parse(date);
            if (parsed != null) {
                calendar.setTime(parsed);
            }
        } catch (Exception ignored) {
        }

        return calendar;
    }
}
