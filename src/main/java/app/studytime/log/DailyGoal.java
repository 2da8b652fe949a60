/*
 * Reads and writes the user's daily study goal in minutes in the "application_prefs" store, and
 * converts it to milliseconds. Only 5, 10, 15, 20, 30, 45 and 60 are accepted. readGoalMinutes
 * first maps the caller's fallback into that set, with any unknown value becoming 5, then returns
 * the stored value if it is in the set and the normalized fallback if not. Writes go through the
 * same check, so setting 25 stores 5.
 */
package app.studytime.log;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.AppPreferences;

public abstract class DailyGoal {

    public static int getGoalMinutes(Context context) {
        return getGoalMinutes(context, DailyGoal.DEFAULT_DAILY_GOAL_MINUTES);
    }

    public static int getGoalMinutes(Context context, int fallbackMinutes) {
        return readGoalMinutes(getGoalPreferences(context), fallbackMinutes);
    }

    public static int readGoalMinutes(SharedPreferences prefs, int fallbackMinutes) {
        int normalizedFallback = validGoalMinutes(fallbackMinutes);
        // With no preferences the normalized fallback is returned, so a raw invalid fallback never
        // leaks out.
        if (prefs == null) return normalizedFallback;

        int storedMinutes = prefs.getInt(DailyGoal.PREF_DAILY_GOAL_MINUTES, normalizedFallback);
        if (storedMinutes == 5 || storedMinutes == 10 || storedMinutes == 15
                || storedMinutes == 20 || storedMinutes == 30 || storedMinutes == 45
                || storedMinutes == 60) {
            return storedMinutes;
        }
        return normalizedFallback;
    }

    public static long getGoalMillis(Context context) {
        return getGoalMillis(context, DailyGoal.DEFAULT_DAILY_GOAL_MINUTES);
    }

    public static long getGoalMillis(Context context, int fallbackMinutes) {
        // The 60L literal widens the multiplication to long; 45 minutes gives 2,700,000 ms.
        return getGoalMinutes(context, fallbackMinutes) * 60L * 1000L;
    }

    public static SharedPreferences getGoalPreferences(Context context) {
        return AppPreferences.getPreferences(context, "application_prefs");
    }

    public static void setGoalMinutes(Context context, int minutes) {
        writeGoalMinutes(getGoalPreferences(context), minutes);
    }

    public static void writeGoalMinutes(SharedPreferences prefs, int minutes) {
        if (prefs == null) return;
        // apply() commits asynchronously, so a read right after the call may still see the old
        // value on disk but not in memory.
        prefs.edit().putInt(PREF_DAILY_GOAL_MINUTES, validGoalMinutes(minutes)).apply();
    }

    public static int validGoalMinutes(int minutes) {
        if (minutes == 5 || minutes == 10 || minutes == 15 || minutes == 20
                || minutes == 30 || minutes == 45 || minutes == 60) {
            return minutes;
        }
        return DailyGoal.DEFAULT_DAILY_GOAL_MINUTES;
    }

    private static final String PREF_DAILY_GOAL_MINUTES = "study_pulse_daily_goal_minutes";
    private static final int DEFAULT_DAILY_GOAL_MINUTES = 5;
}
