/*
 * Persists per-day study history as one JSON array string in the study_time_tracker_prefs
 * SharedPreferences file. loadHistory parses the array into StoredDay objects and converts each
 * with toRecord; saveHistory runs the list through normalizeHistory and writes it back. Both paths
 * collapse entries to one per date key in a TreeMap and pass that map to trimToLimit, so results
 * come back sorted by key and capped at MAX_DAYS. A missing context, absent data or unparsable
 * JSON yields an empty list rather than an error.
 */
package app.studytime2;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import app.studytime.log.DayEntry;

import com.google.gson.reflect.TypeToken;

public final class StudyHistoryStorage implements StudyHistoryStore
{
    private static final String HISTORY_PREFS_KEY = "study_time_day_history_json";
    /**
     * Cap applied in trimToLimit. With 182 distinct keys, the two smallest in string order are
     * removed and 180 remain.
     */
    private static final int MAX_DAYS = 180;
    public static final Gson GSON = new Gson();
    /**
     * An anonymous subclass, so the generic List<StoredDay> type survives erasure and Gson knows
     * which element class to build.
     */
    public static final TypeToken<List<StoredDay>> LIST_TYPE = new TypeToken<List<StoredDay>>()
    {
    };

    public final SharedPreferences m_prefs;

    public StudyHistoryStorage(Context p_context)
    {
        Context app_context = p_context == null ? null : p_context.getApplicationContext();
        m_prefs = app_context != null
                ? app_context.getSharedPreferences("study_time_tracker_prefs", Context.MODE_PRIVATE)
                : null;
    }

    @Override
    public @NonNull List<DayEntry> loadHistory()
    {
        if (m_prefs == null)
        {
            return new ArrayList<>();
        }

        String raw = m_prefs.getString(HISTORY_PREFS_KEY, "");
        if (raw == null || raw.isEmpty())
        {
            return new ArrayList<>();
        }

        List<StoredDay> stored_days;
        try
        {
            // Gson returns null for the literal JSON null, which is handled below; fields missing
            // from an element are left at null or 0.
            stored_days = GSON.fromJson(raw, LIST_TYPE.getType());
        }
        catch (JsonSyntaxException p_exception)
        {
            logParseError("Failed to parse study history JSON from SharedPreferences.", p_exception);
            return new ArrayList<>();
        }

        TreeMap<String, DayEntry> history_by_day = new TreeMap<>();
        if (stored_days == null)
        {
            return new ArrayList<>();
        }

        for (StoredDay stored_day : stored_days)
        {
            DayEntry record = toRecord(stored_day);
            if (record != null && record.getDate().length() != 0)
            {
                // Keyed by date, so when two stored entries share a date, the later one in the
                // array wins.
                history_by_day.put(record.getDate(), record);
            }
        }

        return trimToLimit(history_by_day);
    }

    @Override
    public void saveHistory(@NonNull List<DayEntry> p_history)
    {
        if (m_prefs == null)
        {
            return;
        }

        // The whole stored array is replaced by the normalized list, so entries absent from
        // p_history disappear from storage.
        List<DayEntry> normalized_history = normalizeHistory(p_history);
        List<StoredDay> stored_days = new ArrayList<>(normalized_history.size());
        for (DayEntry record : normalized_history)
        {
            // Writes getProgressMs and getGoalMs into the b and c slots, which toRecord later
            // passes back as the second and third DayEntry constructor arguments.
            stored_days.add(new StoredDay(
                    record.getDate(),
                    record.getProgressMs(),
                    record.getGoalMs()));
        }

        m_prefs.edit()
                .putString(HISTORY_PREFS_KEY, GSON.toJson(stored_days, LIST_TYPE.getType()))
                .apply();
    }

    public @NonNull List<DayEntry> normalizeHistory(@Nullable List<DayEntry> p_history)
    {
        TreeMap<String, DayEntry> history_by_day = new TreeMap<>();
        if (p_history != null)
        {
            for (DayEntry record : p_history)
            {
                // Null records and records with an empty date are skipped rather than stored.
                if (record == null || record.getDate().length() == 0)
                {
                    continue;
                }
                history_by_day.put(record.getDate(), record);
            }
        }
        return trimToLimit(history_by_day);
    }

    public @Nullable DayEntry toRecord(@Nullable StoredDay p_stored_day)
    {
        if (p_stored_day == null)
        {
            return null;
        }

        String day_key = p_stored_day.getDayKey() == null ? "" : p_stored_day.getDayKey();
        // Negative stored values are clamped, so -500 becomes 0.
        long focus_ms = Math.max(0L, p_stored_day.getFocusMillis());
        long break_ms = Math.max(0L, p_stored_day.getBreakMillis());
        if (day_key.length() == 0)
        {
            return null;
        }

        return new DayEntry(day_key, focus_ms, break_ms);
    }

    public @NonNull List<DayEntry> trimToLimit(@Nullable TreeMap<String, DayEntry> p_history_by_day)
    {
        if (p_history_by_day == null || p_history_by_day.isEmpty())
        {
            return new ArrayList<>();
        }

        // Drop the oldest days beyond the limit
        while (p_history_by_day.size() > MAX_DAYS)
        {
            // A TreeMap iterates keys in ascending order, so the first key is the smallest; the
            // map passed in is modified in place.
            String first_key = p_history_by_day.keySet().iterator().next();
            p_history_by_day.remove(first_key);
        }

        return new ArrayList<>(p_history_by_day.values());
    }

    public void logParseError(String p_message, Throwable p_throwable)
    {
        try
        {
            // A RuntimeException from logging is swallowed, so a parse failure still ends with
            // loadHistory returning an empty list.
            Log.w("StudyHistoryStorage", p_message, p_throwable);
        }
        catch (RuntimeException ignored)
        {
        }
    }

    /**
     * JSON shape of one stored day. The short names a, b and c are the keys already saved, so
     * renaming them would make existing arrays read as a null key and zero times, and toRecord
     * would then drop every day. Gson fills instances reflectively, without calling the private
     * constructor.
     */
    public static final class StoredDay
    {
        // Serialized keys of the stored JSON
        @SerializedName("a")
        private String dayKey;
        @SerializedName("b")
        private long focusMillis;
        @SerializedName("c")
        private long breakMillis;

        private StoredDay(String p_day_key, long p_focus_ms, long p_break_ms)
        {
            dayKey = p_day_key;
            focusMillis = p_focus_ms;
            breakMillis = p_break_ms;
        }

        private String getDayKey()
        {
            return dayKey;
        }

        private long getFocusMillis()
        {
            return focusMillis;
        }

        private long getBreakMillis()
        {
            return breakMillis;
        }
    }
}
