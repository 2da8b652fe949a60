/*
 * Builds SQL expressions and a cursor helper for review scheduling: a row with a next-due
 * timestamp is due once that millisecond time has passed, and a row without one falls back to its
 * interval column. The string arguments are column names or expressions inserted as is, and now is
 * a time in milliseconds.
 */
package app.database;

import android.database.Cursor;

public abstract class DueSql {

    /**
     * Days left are rounded up by adding 86399999 before integer division: a due time 1 ms ahead
     * gives 1, exactly 86400000 ms ahead gives 1, and 86400001 ms ahead gives 2. A past or current
     * due time gives 0.
     */
    public static String dueDaysSql(String intervalIndex, String nextDueTs, long now) {
        return "(CASE" +
                " WHEN " + nextDueTs + " IS NOT NULL" +
                " THEN CASE WHEN " + nextDueTs + " <= " + now +
                " THEN 0 ELSE ((" + nextDueTs + " - " + now + " + 86399999) / 86400000) END" +
                " ELSE " + intervalIndex +
                " END)";
    }

    public static String isDueSql(String nextDueTs,
                                  String intervalIndex,
                                  String lastRevisionIndex,
                                  String today,
                                  long now) {
        String scheduledDue = "(" + nextDueTs + " IS NOT NULL AND " + nextDueTs + " <= " + now + ")";
        // A row with no timestamp counts as due only with a zero interval and a last revision that
        // sorts before today; today goes in as a quoted text literal and is compared as text.
        String legacyNew = "(" + nextDueTs + " IS NULL" +
                " AND " + intervalIndex + " = 0" +
                " AND " + lastRevisionIndex + " < '" + today + "')";
        return "(" + scheduledDue + " OR " + legacyNew + ")";
    }

    /**
     * Java counterpart of dueDaysSql for a single row, using the same rounding in long arithmetic.
     * A null cursor, or a row where both columns are absent or null, gives 0.
     */
    public static int daysUntilDue(Cursor cursor, long now) {
        if (cursor == null) {
            return 0;
        }
        int nextDueIndex = cursor.getColumnIndex("next_due_ts");
        if (nextDueIndex >= 0 && !cursor.isNull(nextDueIndex)) {
            long nextDue = cursor.getLong(nextDueIndex);
            if (nextDue <= now) {
                return 0;
            }
            // round up to whole days
            return (int) ((nextDue - now + 86399999L) / 86400000L);
        }
        int intervalIndex = cursor.getColumnIndex("intervalle");
        if (intervalIndex >= 0 && !cursor.isNull(intervalIndex)) {
            return cursor.getInt(intervalIndex);
        }
        return 0;
    }
}
