/*
 * Keeps a StudyTimeSnapshot in an app-private SharedPreferences file, one key per field. Without a
 * usable Context, load returns an all-zero snapshot and save does nothing. Negative numbers are
 * clamped to zero both when read and when written.
 */
package app.studytime.store;

import android.content.Context;
import android.content.SharedPreferences;

public final class StudyTimeStore implements StudyTimeRepository {

    public final SharedPreferences prefs;

    public StudyTimeStore(Context context) {
        // prefs is null when either the given context or its application context is null, and load
        // and save check for that.
        Context appContext = context == null ? null : context.getApplicationContext();
        this.prefs = appContext == null
                ? null
                : appContext.getSharedPreferences(
                        "study_time_tracker_prefs",
                        Context.MODE_PRIVATE
                );
    }

    @Override
    public StudyTimeSnapshot load() {
        if (prefs == null) {
            return new StudyTimeSnapshot("", 0L, 0L);
        }

        String dayKey = prefs.getString("study_time_current_day_key", "");
        long totalMs = Math.max(0L, prefs.getLong("study_time_today_total_ms", 0L));
        long lastActivityWallMs = Math.max(0L, prefs.getLong("study_time_last_activity_wall_ms", 0L));

        return new StudyTimeSnapshot(
                dayKey == null ? "" : dayKey,
                totalMs,
                lastActivityWallMs
        );
    }

    @Override
    public void save(StudyTimeSnapshot snapshot) {
        if (prefs == null || snapshot == null) {
            return;
        }

        String dayKey = snapshot.getDayKey() == null ? "" : snapshot.getDayKey();
        long totalMs = Math.max(0L, snapshot.getTotalMs());
        long lastActivityWallMs = Math.max(0L, snapshot.getLastActivityWallMs());

        // apply() puts the three values into memory together, so a load right after sees them,
        // while the disk write happens in the background.
        prefs.edit()
                .putString("study_time_current_day_key", dayKey)
                .putLong("study_time_today_total_ms", totalMs)
                .putLong("study_time_last_activity_wall_ms", lastActivityWallMs)
                .apply();
    }
}
