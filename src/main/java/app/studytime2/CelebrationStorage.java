/*
 * Remembers the single day key on which a celebration last played, stored in the
 * study_time_tracker_prefs file also used by StudyHistoryStorage. Marking a new key overwrites the
 * old one: after markPlayedOn("k1") then markPlayedOn("k2"), isPlayedOn("k1") is false and
 * isPlayedOn("k2") is true.
 */
package app.studytime2;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

public final class CelebrationStorage implements CelebrationStore
{
    private static final String LAST_PLAYED_KEY = "today_goal_celebration_last_played_day_key";

    public final SharedPreferences m_prefs;

    public CelebrationStorage(Context p_context)
    {
        Context app_context = p_context == null ? null : p_context.getApplicationContext();
        // With a null context there is no storage, so isPlayedOn always answers false and
        // markPlayedOn does nothing.
        m_prefs = app_context != null
                ? app_context.getSharedPreferences("study_time_tracker_prefs", Context.MODE_PRIVATE)
                : null;
    }

    @Override
    public boolean isPlayedOn(@Nullable String p_day_key)
    {
        return m_prefs != null
                && p_day_key != null
                && p_day_key.length() != 0
                && p_day_key.equals(m_prefs.getString(LAST_PLAYED_KEY, ""));
    }

    @Override
    public void markPlayedOn(@Nullable String p_day_key)
    {
        if (m_prefs == null || p_day_key == null || p_day_key.length() == 0)
        {
            return;
        }

        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following isPlayedOn already sees the new key.
        m_prefs.edit().putString(LAST_PLAYED_KEY, p_day_key).apply();
    }
}
