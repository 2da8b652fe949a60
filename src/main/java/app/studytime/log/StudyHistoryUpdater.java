/*
 * Listens for saved day totals and folds each one into the persisted day history. onTotalSaved
 * builds an entry with the currently configured goal and loads the history. It replaces every
 * entry with the same date by the result of pickBetterEntry, or appends the new entry if none
 * matches. The list is written back only when something changed. Both fields stay null when no
 * context is given, which turns every callback into a no-op.
 */
package app.studytime.log;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.studytime.DayTotalListener;
import app.studytime2.StudyHistoryStorage;
import app.studytime2.StudyHistoryStore;

public final class StudyHistoryUpdater implements DayTotalListener {

    public final Context context;
    public final StudyHistoryStore historyStorage;

    public StudyHistoryUpdater(Context context) {
        // Only the application context is kept, so this listener does not hold on to a
        // shorter-lived context.
        this.context = context == null ? null : context.getApplicationContext();
        this.historyStorage = this.context == null ? null : new StudyHistoryStorage(this.context);
    }

    @Override
    public void onTotalSaved(String dayKey, long totalMs) {
        // Empty day keys and zero or negative totals are ignored, so no empty day is ever written
        // by this path.
        if (context == null || historyStorage == null || dayKey == null || dayKey.length() == 0 || totalMs <= 0L) {
            return;
        }

        // The goal is today's setting, not whatever goal was used when the day began.
        DayEntry savedEntry = new DayEntry(dayKey, totalMs, DailyGoal.getGoalMillis(context));
        List<DayEntry> existingEntries = historyStorage.loadHistory();
        List<DayEntry> updatedEntries = new ArrayList<DayEntry>(existingEntries.size() + 1);

        boolean replaced = false;
        boolean changed = false;
        for (DayEntry existingEntry : existingEntries) {
            // Null entries are skipped; if the list is then saved they are gone from storage.
            if (existingEntry == null) continue;

            if (dayKey.equals(existingEntry.getDate())) {
                DayEntry mergedEntry = pickBetterEntry(existingEntry, savedEntry);
                updatedEntries.add(mergedEntry);
                replaced = true;
                // Example: stored 600000 ms against a saved 300000 ms keeps the stored entry, so
                // changed stays false and nothing is written.
                changed = changed || !isSameEntry(existingEntry, mergedEntry);
            } else {
                updatedEntries.add(existingEntry);
            }
        }

        if (!replaced) {
            updatedEntries.add(savedEntry);
            changed = true;
        }

        // Skipping the save when nothing changed avoids rewriting storage on every repeated total.
        if (changed) {
            historyStorage.saveHistory(updatedEntries);
        }
    }

    public final boolean isSameEntry(DayEntry firstEntry, DayEntry secondEntry) {
        // Compares field by field because DayEntry does not override equals.
        if (firstEntry == secondEntry) return true;
        if (firstEntry == null || secondEntry == null) return false;
        return firstEntry.getDate().equals(secondEntry.getDate())
                && firstEntry.getProgressMs() == secondEntry.getProgressMs()
                && firstEntry.getGoalMs() == secondEntry.getGoalMs();
    }

    // Prefers more progress; on equal progress prefers the entry that carries a goal.
    public final DayEntry pickBetterEntry(DayEntry existingEntry, DayEntry incomingEntry) {
        if (existingEntry == null) return incomingEntry;
        if (incomingEntry == null) return existingEntry;

        // Example: stored 300000 ms with goal 0 and incoming 300000 ms with goal 600000 returns
        // the incoming entry through the second rule.
        if (incomingEntry.getProgressMs() > existingEntry.getProgressMs()) {
            return incomingEntry;
        }
        if (incomingEntry.getProgressMs() == existingEntry.getProgressMs()
                && existingEntry.getGoalMs() <= 0L && incomingEntry.getGoalMs() > 0L) {
            return incomingEntry;
        }
        return existingEntry;
    }
}
