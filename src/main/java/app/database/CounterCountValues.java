/*
 * Reads rows of counter_count_values through a database handle that open() takes from the shared
 * DatabaseHelper and close() hands back. Call open() before any query, because every query method
 * uses the database field, which stays null until then. Each method that returns a Cursor has
 * already moved it to the first row, and the caller must close it. countByCounter closes its own
 * cursor and returns a plain number.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

public final class CounterCountValues {

    public final Context context;
    public SQLiteDatabase database;

    public CounterCountValues(Context context) {
        this.context = context;
    }

    public void close() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * Returns 0 when the query gives no cursor or no row.
     */
    public int countByCounter(long counterId) {
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM counter_count_values WHERE counter_id=?",
                new String[]{String.valueOf(counterId)});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    /**
     * Lists the primary rows of all counters, grouped by counter and ordered by number_order
     * within each counter.
     */
    public Cursor getPrimaryValues() {
        Cursor cursor = database.query(
                "counter_count_values",
                null,
                "is_primary=1",
                null,
                null,
                null,
                "counter_id ASC, number_order ASC");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Primary rows sort first, then rows by insertion id, so after moveToFirst the cursor sits on
     * the primary row when one exists.
     */
    public Cursor getValueRows(long counterId, int value) {
        Cursor cursor = database.query(
                "counter_count_values",
                null,
                "counter_id=? AND number_value=?",
                new String[]{String.valueOf(counterId), String.valueOf(value)},
                null,
                null,
                "is_primary DESC, _id ASC");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * The CASE puts rows whose number_value is -1 before all others. For example, values 3, -1 and
     * 1 come out with -1 first, then the rest by number_order.
     */
    public Cursor getOrderedValues(long counterId) {
        Cursor cursor = database.query(
                "counter_count_values",
                null,
                "counter_id=?",
                new String[]{String.valueOf(counterId)},
                null,
                null,
                "CASE WHEN number_value=-1 THEN 0 ELSE 1 END ASC, number_order ASC, is_primary DESC, _id ASC");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Picks up to limit primary rows in random order and leaves out rows whose number_value equals
     * excludeValue. The limit is passed as text, as SQLiteDatabase.query takes it.
     */
    public Cursor getRandomValues(long counterId, int excludeValue, int limit) {
        Cursor cursor = database.query(
                "counter_count_values",
                null,
                "counter_id=? AND number_value<>? AND is_primary=1",
                new String[]{String.valueOf(counterId), String.valueOf(excludeValue)},
                null,
                null,
                "RANDOM()",
                String.valueOf(limit));
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns null, not an empty cursor, for a null or empty list, so callers must check for null.
     * Otherwise the ids are joined with commas, so [4, 7] becomes "counter_id IN (4,7)".
     */
    public Cursor getPrimaryForCounters(ArrayList counterIds) {
        if (counterIds == null || counterIds.size() == 0) {
            return null;
        }

        Cursor cursor = database.query(
                "counter_count_values",
                null,
                "is_primary=1 AND counter_id IN (" + TextUtils.join(",", counterIds) + ")",
                null,
                null,
                null,
                "counter_id ASC, number_order ASC");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Returns this so calls can be chained, as in new
     * CounterCountValues(ctx).open().getPrimaryValues().
     */
    public CounterCountValues open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }
}
