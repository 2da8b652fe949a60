/*
 * Contract for loading and saving the per-day study history as lists of DayEntry.
 */
package app.studytime2;

import androidx.annotation.NonNull;

import java.util.List;

import app.studytime.log.DayEntry;

public interface StudyHistoryStore
{
    @NonNull List<DayEntry> loadHistory();
    void saveHistory(@NonNull List<DayEntry> p_history);
}
