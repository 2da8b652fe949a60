/*
 * Stores spaced-repetition rows in a SQLite table and keeps each row's schedule in sync between
 * answers given on the device and data sent by the server. A subclass supplies the table name and
 * the element id column, and every query is built from those names. Local writes (answers, resets,
 * inserts, legacy migration) set synchro = 2 and raise a shared preference flag through
 * setSyncDirty. upsertSrsRows skips rows that still have synchro = 2, merges the server schedule
 * with mergeScheduleState, and then updates or inserts. Rows that only have the legacy
 * intervalle/derniere_repetition pair get next_due_ts and interval_static from computeNextDue and
 * computeSpacedInterval, either in a batch or when they arrive from the server. The database field
 * must be assigned before any call, and most read methods return cursors already moved to their
 * first row.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevio.android.jasensei.models.sync.gson.SyncResultSrs;
import srs.QuizItem;
import app.prefs.AppPreferences;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;

/**
 * Base class for the SRS tables: review queues, local answer updates, legacy migration and
 * synchronization with the server. Subclasses supply the element id column via {@link #idColumn()}.
 */
public abstract class SrsRepository implements QuizItem {

    /**
     * Handle used by every query. openDatabase only returns a handle, so the caller must assign it
     * here before use. Methods that go through requireOpenDatabase fail with a descriptive
     * exception when it is null or closed. The other methods use it directly.
     */
    public SQLiteDatabase database;
    public final Context context;

    /**
     * The context is kept for the shared DatabaseHelper lookup and for the preferences written by
     * setSyncDirty.
     */
    public SrsRepository(Context context) {
        this.context = context;
    }

    // Name of the column that holds the element id.
    public abstract String idColumn();

    // Filter on the active rows, shared by the queries.
    public String activeFilter() {
        // This method is not final, so a subclass can redefine "active". competenceFilter and most
        // of the cursor queries embed it, but queryResetForIds, queryRandomByIds and queryByIds do
        // not.
        return "etat = 1";
    }

    // Active rows of a competence that have already been reviewed.
    public final String competenceFilter(int competence) {
        // The competence is concatenated as an int. The two date tests drop rows whose last review
        // is empty or the all-zero placeholder, which are the rows never reviewed. For competence
        // 2 the result is "etat = 1 AND competence = 2 AND derniere_repetition <> '' AND
        // derniere_repetition <> '0000-00-00'".
        return activeFilter()
                + " AND competence = " + competence
                + " AND derniere_repetition <> '' AND derniere_repetition <> '0000-00-00'";
    }

    // Opens the database shared by all repositories.
    public SQLiteDatabase openDatabase() {
        // Goes through the singleton DatabaseHelper, so every repository built on the same context
        // receives the same underlying database.
        return DatabaseHelper.getInstance(context).openDatabase2();
    }

    // Closes the database shared by all repositories.
    public void close() {
        // Closes the shared database, so it also affects every other repository that holds the
        // same handle.
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    // Fails with a clear message when the repository is used without prior opening.
    public final SQLiteDatabase requireOpenDatabase(String operation) {
        // A closed handle and a never-assigned one give different messages. For example:
        // "XRepository used without open() during updateIntervalles() on table T
        // (databaseState=null)".
        if (database == null || !database.isOpen()) {
            String databaseState = database == null ? "null" : "closed";
            throw new IllegalStateException(
                    getClass().getSimpleName()
                            + " used without open() during "
                            + operation
                            + " on table "
                            + tableName()
                            + " (databaseState="
                            + databaseState
                            + ")");
        }
        return database;
    }

    // Whether a schedule may be rebuilt locally when the server sends none.
    public final boolean canUseLegacyFallback() {
        // Always true, so mergeScheduleState can always fall through to computeScheduleFromSrs
        // when neither side has a due timestamp.
        return true;
    }

    // Number of rows that still have no next_due_ts.
    @Override
    public int countLegacyRowsPendingNextDueMigration() {
        SQLiteDatabase db = requireOpenDatabase("countLegacyRowsPendingNextDueMigration()");
        Cursor cursor = null;
        try {
            // Counts the rows that migrateLegacyRowsToNextDue would select, because both use the
            // same "next_due_ts IS NULL" condition.
            cursor = db.rawQuery(
                    "SELECT COUNT(1) FROM " + tableName() + " WHERE next_due_ts IS NULL",
                    null);
            // If the cursor is missing or has no row, the method reports zero pending rows instead
            // of throwing.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Batch migration of the rows that only have the legacy interval.
    @Override
    public int migrateLegacyRowsToNextDue() {
        SQLiteDatabase db = requireOpenDatabase("migrateLegacyRowsToNextDue()");
        // The date, the current time and local midnight are each read once. Every row in the batch
        // is then computed against the same instant, even if the loop runs past midnight.
        String localFallDate = todayDate();
        long nowTs = System.currentTimeMillis();
        long startOfToday = startOfToday();
        // Tomorrow's start is today's local midnight plus exactly 24 hours. computeNextDue returns
        // it for rows with no interval that were already reviewed today.
        long localStartOfTomorrow = startOfToday + 86400000L;
        Cursor cursor = null;
        boolean transactionStarted = false;
        int migratedRows = 0;
        try {
            cursor = db.query(
                    tableName(),
                    new String[]{
                            "_id",
                            "intervalle",
                            "repetitions",
                            "facteur_facilite",
                            "derniere_repetition"
                    },
                    "next_due_ts IS NULL",
                    null,
                    null,
                    null,
                    null);
            // Returning here, before beginTransaction, means an empty table never opens or ends a
            // transaction.
            if (cursor == null || cursor.getCount() == 0) {
                return 0;
            }
            // Column indexes are resolved before the transaction starts. A missing column throws
            // while transactionStarted is still false, so the finally block does not call
            // endTransaction.
            int idIndex = cursor.getColumnIndexOrThrow("_id");
            int intervalIndex = cursor.getColumnIndexOrThrow("intervalle");
            int repetitionsIndex = cursor.getColumnIndexOrThrow("repetitions");
            int easeIndex = cursor.getColumnIndexOrThrow("facteur_facilite");
            int lastRepetitionIndex = cursor.getColumnIndexOrThrow("derniere_repetition");
            // One transaction for all updates.
            db.beginTransaction();
            // All updates share one transaction. If any statement throws, setTransactionSuccessful
            // is skipped and endTransaction rolls back every row in the batch.
            transactionStarted = true;
            while (cursor.moveToNext()) {
                long elementId = cursor.getLong(idIndex);
                int interval = cursor.getInt(intervalIndex);
                int repetitions = cursor.getInt(repetitionsIndex);
                float easeFactor = cursor.getFloat(easeIndex);
                // A null last-review date becomes an empty string. isDateBefore treats it as
                // earlier than today, and daysBetween treats it as a one-day gap.
                String lastRepetition = cursor.isNull(lastRepetitionIndex) ? "" : cursor.getString(lastRepetitionIndex);
                // Due timestamp derived from the stored interval.
                long nextDueTs = computeNextDue(interval, lastRepetition, localFallDate, nowTs, startOfToday, localStartOfTomorrow);
                // Explicit spaced interval derived from the legacy interval and the review history.
                int intervalStatic = computeSpacedInterval(interval, repetitions, easeFactor, lastRepetition, localFallDate);
                // Persist both columns so that later reads no longer need the legacy path.
                db.execSQL(
                        "UPDATE " + tableName()
                                + " SET next_due_ts = ?, interval_static = ?, synchro = ?"
                                + " WHERE _id = ? AND next_due_ts IS NULL",
                        new Object[]{
                                nextDueTs,
                                intervalStatic,
                                2,
                                elementId
                        });
                // Counts the rows read from the cursor, not the rows the UPDATE actually changed.
                // The "AND next_due_ts IS NULL" guard can make an UPDATE touch nothing.
                migratedRows++;
            }
            db.setTransactionSuccessful();
        } finally {
            // endTransaction is called only after beginTransaction succeeded. It commits when
            // setTransactionSuccessful was reached and rolls back otherwise.
            if (transactionStarted) {
                db.endTransaction();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // The dirty flag is raised after the transaction has ended, and only when at least one row
        // went through the loop.
        if (migratedRows > 0) {
            setSyncDirty(true);
        }
        return migratedRows;
    }

    // Spaced interval for rows that were already reviewed but have no stored value.
    public final int computeSpacedInterval(
            int currentInterval,
            int repetitions,
            double easinessFactor,
            String lastRepetitionDate,
            String fallDate
    ) {
        // The delay is the number of whole days between the last review and today, never less than
        // 1. It is also 1 when the last-review date is missing or cannot be parsed.
        int delay = daysBetween(lastRepetitionDate, fallDate);
        // Growth is the SM-2 style estimate from computeIntervalGrowth, based on the repetition
        // count and the ease.
        int growth = computeIntervalGrowth(repetitions, easinessFactor);
        long candidate;
        // With a positive stored interval, the delay is added but capped at the larger of the
        // stored interval and the growth. For example, interval 5, delay 3, repetitions 4 and ease
        // 2.5 give growth 10, candidate 8 and ceiling 10, so the result is 8.
        if (currentInterval > 0) {
            // The sum is done in long, so a large stored interval plus the delay cannot overflow
            // before the min is applied.
            candidate = (long) currentInterval + delay;
            int ceiling = Math.max(currentInterval, growth);
            candidate = Math.min(candidate, ceiling);
        } else {
            // Without a stored interval, the smaller of delay and growth is used. For example,
            // delay 7 with one repetition (growth 2) gives 2.
            candidate = Math.min(delay, growth);
        }
        // The result is never below one day, even when both inputs are zero or negative.
        return Math.max(1, (int) candidate);
    }

    // Due timestamp for a migrated row.
    public final long computeNextDue(
            int currentInterval,
            String lastRepetitionDate,
            String fallDate,
            long nowTs,
            long startOfToday,
            long localStartOfTomorrow
    ) {
        // An element with no interval whose last review predates today, or that has no review
        // date, is due immediately.
        if (currentInterval == 0 && isDateBefore(lastRepetitionDate, fallDate)) {
            return nowTs;
        }
        // A positive interval is counted from local midnight, not from now. Interval 3 gives
        // midnight plus 3 × 86 400 000 ms, the start of the third day after today.
        if (currentInterval > 0) {
            return startOfToday + (long) currentInterval * 86400000L;
        }
        // Only reached with interval 0 and a last-review date of today or later. The element
        // becomes due at the start of tomorrow.
        return localStartOfTomorrow;
    }

    // Scheduling columns of a row.
    public static final class ScheduleState {

        /**
         * Null means the column is absent or SQL NULL. mergeScheduleState treats a null due
         * timestamp as "no local schedule".
         */
        public final Long nextDueTs;
        /**
         * Null when the column is absent or SQL NULL. mergeScheduleState keeps the local value
         * when the server sends no interval_static.
         */
        public final Integer intervalStatic;
        /**
         * Null means the synchro value is unknown. isSynchroModified returns false for null, so a
         * row without this value can be overwritten.
         */
        public final Integer synchro;

        public ScheduleState(Long nextDueTs, Integer intervalStatic) {
            // Leaves synchro null. Schedules built by the merge and computation methods therefore
            // never count as locally modified.
            this(nextDueTs, intervalStatic, null);
        }

        public ScheduleState(Long nextDueTs, Integer intervalStatic, Integer synchro) {
            this.nextDueTs = nextDueTs;
            this.intervalStatic = intervalStatic;
            this.synchro = synchro;
        }
    }

    // Reads the scheduling columns of an element.
    public final ScheduleState findSchedule(long elementId, int competence) {
        Cursor cursor = null;
        try {
            // This query uses the database field directly, without requireOpenDatabase. It matches
            // the subclass id column and the competence, with LIMIT 1.
            cursor = database.query(
                    true,
                    tableName(),
                    new String[]{"next_due_ts", "interval_static", "synchro"},
                    idColumn() + "=? AND competence=?",
                    new String[]{Long.toString(elementId), Integer.toString(competence)},
                    null,
                    null,
                    null,
                    "1");
            // When no row exists, the result is an all-null state. mergeScheduleState then takes
            // the server schedule or rebuilds one, and upsertSrsRows inserts a row.
            if (cursor == null || !cursor.moveToFirst()) {
                return new ScheduleState(null, null);
            }
            int nextDueIndex = cursor.getColumnIndex("next_due_ts");
            int intervalStaticIndex = cursor.getColumnIndex("interval_static");
            int synchroIndex = cursor.getColumnIndex("synchro");
            // getColumnIndex returns -1 for a missing column. The index check comes before isNull
            // so a missing column yields null instead of an exception.
            Long nextDue = nextDueIndex >= 0 && !cursor.isNull(nextDueIndex)
                    ? cursor.getLong(nextDueIndex)
                    : null;
            Integer intervalStatic = intervalStaticIndex >= 0 && !cursor.isNull(intervalStaticIndex)
                    ? cursor.getInt(intervalStaticIndex)
                    : null;
            Integer synchro = synchroIndex >= 0 && !cursor.isNull(synchroIndex)
                    ? cursor.getInt(synchroIndex)
                    : null;
            return new ScheduleState(nextDue, intervalStatic, synchro);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // A local change that is not yet synchronized must not be overwritten.
    public final boolean isSynchroModified(ScheduleState schedule) {
        // The null check must come first because comparing the Integer with 2 unboxes it. Only the
        // value 2, the mark set by every local write, protects a row.
        return schedule.synchro != null && schedule.synchro == 2;
    }

    // Updates the rows received from the server, or inserts them when missing.
    public boolean upsertSrsRows(ArrayList<SyncResultSrs> elements) {
        // True as soon as one row is updated or inserted. An empty list or a list whose rows are
        // all locally modified returns false.
        boolean saveForUiRefresh = false;
        // With an empty list, no statement is compiled and no transaction is opened.
        if (elements.size() > 0) {
            // Parameters 1–14 set the columns and 15–16 repeat the element id and competence for
            // the WHERE clause. synchro is fixed to 1 because the row now matches the server.
            String sql = "UPDATE " + tableName() + " SET "
                    + idColumn() + "= ?, "
                    + "competence= ?, "
                    + "repetitions= ?, "
                    + "facteur_facilite= ?, "
                    + "qualite_reponse= ?, "
                    + "total_justes= ?, "
                    + "total_faux= ?, "
                    + "pourcentage_justes= ?, "
                    + "intervalle= ?, "
                    + "next_due_ts= ?, "
                    + "interval_static= ?, "
                    + "etat= ?, "
                    + "derniere_repetition= ?, "
                    + "derniere_update_intervalle= ?, "
                    + "synchro=1 "
                    + " WHERE " + idColumn() + "= ?"
                    + " AND competence= ?";

            // Fifteen placeholders. The last one receives synchro = 1 in the loop.
            String sql2 = "INSERT INTO " + tableName()
                    + " (" + idColumn()
                    + ",competence"
                    + ",repetitions"
                    + ",facteur_facilite"
                    + ",qualite_reponse"
                    + ",total_justes"
                    + ",total_faux"
                    + ",pourcentage_justes"
                    + ",intervalle"
                    + ",next_due_ts"
                    + ",interval_static"
                    + ",etat"
                    + ",derniere_repetition"
                    + ",derniere_update_intervalle"
                    + ",synchro"
                    + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            // The whole batch is one transaction. An exception in any row skips
            // setTransactionSuccessful, so endTransaction rolls back every update and insert, and
            // the finally block still closes both statements.
            database.beginTransaction();
            SQLiteStatement s1 = null;
            SQLiteStatement s2 = null;
            try {
            // Both statements are compiled once and reused for every element. clearBindings after
            // each execution prevents values from carrying over to the next element.
            s1 = database.compileStatement(sql);
            s2 = database.compileStatement(sql2);
            for (int i = 0; i < elements.size(); i++) {
                SyncResultSrs srsElement = elements.get(i);
                // The lookup runs inside the transaction, so it sees rows written earlier in the
                // same batch. A duplicate element later in the list is updated instead of inserted
                // twice.
                ScheduleState schedule = findSchedule(srsElement.getElementId(), srsElement.getCompetence());
                // A row with an unsent local change (synchro = 2) is skipped entirely, so the
                // local answer is kept until it has been uploaded.
                if (!isSynchroModified(schedule)) {
                    ScheduleState migratedSchedule = mergeScheduleState(schedule, srsElement);
                    long updated;
                    s1.bindLong(1, srsElement.getElementId());
                    s1.bindLong(2, srsElement.getCompetence());
                    s1.bindLong(3, srsElement.getRepetitions());
                    s1.bindDouble(4, srsElement.getFacteur_facilite());
                    s1.bindLong(5, srsElement.getQualite_reponse());
                    s1.bindLong(6, srsElement.getTotal_justes());
                    s1.bindLong(7, srsElement.getTotal_faux());
                    s1.bindLong(8, srsElement.getPourcentage_justes());
                    s1.bindLong(9, srsElement.getIntervalle());
                    // The due timestamp and interval_static come from the merged schedule, not
                    // directly from the server element. Null values are bound as SQL NULL.
                    if (migratedSchedule.nextDueTs != null) {
                        s1.bindLong(10, migratedSchedule.nextDueTs);
                    } else {
                        s1.bindNull(10);
                    }
                    if (migratedSchedule.intervalStatic != null) {
                        s1.bindLong(11, migratedSchedule.intervalStatic);
                    } else {
                        s1.bindNull(11);
                    }
                    // A non-positive etat from the server is stored as 1 (active). For example,
                    // etat 0 becomes 1 and etat 3 stays 3.
                    s1.bindLong(12, (srsElement.getEtat() > 0 ? srsElement.getEtat() : 1L));
                    // bindString rejects null on this API, so the server element must provide both
                    // date strings, even as empty text.
                    s1.bindString(13, srsElement.getDerniere_repetition());
                    s1.bindString(14, srsElement.getDerniere_update_intervalle());

                    s1.bindLong(15, srsElement.getElementId()); // WHERE
                    s1.bindLong(16, srsElement.getCompetence()); // WHERE
                    // executeUpdateDelete returns the number of affected rows. Zero means no row
                    // has this element id and competence yet, which leads to the insert path.
                    updated = s1.executeUpdateDelete();
                    s1.clearBindings();

                    if (updated > 0) {
                        saveForUiRefresh = true;
                    } else {
                        s2.bindLong(1, srsElement.getElementId());
                        s2.bindLong(2, srsElement.getCompetence());
                        s2.bindLong(3, srsElement.getRepetitions());
                        s2.bindDouble(4, srsElement.getFacteur_facilite());
                        s2.bindLong(5, srsElement.getQualite_reponse());
                        s2.bindLong(6, srsElement.getTotal_justes());
                        s2.bindLong(7, srsElement.getTotal_faux());
                        s2.bindLong(8, srsElement.getPourcentage_justes());
                        s2.bindLong(9, srsElement.getIntervalle());
                        if (migratedSchedule.nextDueTs != null) {
                            s2.bindLong(10, migratedSchedule.nextDueTs);
                        } else {
                            s2.bindNull(10);
                        }
                        if (migratedSchedule.intervalStatic != null) {
                            s2.bindLong(11, migratedSchedule.intervalStatic);
                        } else {
                            s2.bindNull(11);
                        }
                        s2.bindLong(12, (srsElement.getEtat() > 0 ? srsElement.getEtat() : 1L));
                        s2.bindString(13, srsElement.getDerniere_repetition());
                        s2.bindString(14, srsElement.getDerniere_update_intervalle());
                        // New rows arrive already synchronized, so synchro is 1.
                        s2.bindLong(15, 1L);
                        long inserted = s2.executeInsert();
                        // executeInsert returns -1 when the insert fails, so only a positive row
                        // id counts as a change.
                        if (inserted > 0) {
                            saveForUiRefresh = true;
                        }
                        s2.clearBindings();
                    }
                }
            }
            database.setTransactionSuccessful();
            } finally {
            database.endTransaction();
            if (s1 != null) {
                s1.close();
            }
            if (s2 != null) {
                s2.close();
            }
            }
        }
        return saveForUiRefresh;
    }

    // Merges the schedule sent by the server with the locally known one.
    public final ScheduleState mergeScheduleState(ScheduleState existing, SyncResultSrs incoming) {
        // The server schedule always wins when it carries a due timestamp.
        Long nextDueTs = incoming.getNext_due_ts();
        Integer intervalStatic = incoming.getInterval_static();
        if (nextDueTs != null) {
            // When there is no local schedule, the server interval_static is taken as is, even if
            // it is null.
            if (existing.nextDueTs == null) {
                return new ScheduleState(nextDueTs, intervalStatic);
            }
            // When both sides have a due timestamp, a missing server interval_static falls back to
            // the local one. For example, server (T, null) merged with local (U, 4) gives (T, 4).
            Integer nextIntervalStatic = intervalStatic != null ? intervalStatic : existing.intervalStatic;
            return new ScheduleState(nextDueTs, nextIntervalStatic);
        }
        // Without a server due timestamp, an existing local schedule is kept unchanged, synchro
        // value included.
        if (existing.nextDueTs != null || !canUseLegacyFallback()) {
            return existing;
        }
        // Neither side has a schedule, so one is rebuilt from the legacy interval and review
        // history.
        return computeScheduleFromSrs(incoming);
    }

    // Rebuilds a schedule locally when the server does not provide one.
    public final ScheduleState computeScheduleFromSrs(SyncResultSrs srsData) {
        // Same formulas as migrateLegacyRowsToNextDue, but with a fresh reading of the clock for
        // each server element.
        String fallDate = todayDate();
        long nowTs = System.currentTimeMillis();
        long startOfToday = startOfToday();
        int interval = srsData.getIntervalle();
        String lastRepetition = srsData.getDerniere_repetition();
        long nextDueTs = computeNextDue(interval, lastRepetition, fallDate, nowTs, startOfToday, startOfToday + 86400000L);
        int intervalStatic = computeSpacedInterval(
                interval,
                srsData.getRepetitions(),
                srsData.getFacteur_facilite(),
                lastRepetition,
                fallDate);
        return new ScheduleState(nextDueTs, intervalStatic);
    }

    // Compares SRS dates in the yyyy-MM-dd format; an empty date counts as earlier.
    public final boolean isDateBefore(String lastRepetitionDate, String fallDate) {
        // A null or empty date counts as earlier than any date, so interval-0 rows never reviewed
        // become due immediately.
        if (TextUtils.isEmpty(lastRepetitionDate)) {
            return true;
        }
        // A plain string comparison is enough because the dates are zero-padded yyyy-MM-dd, where
        // text order matches date order. The all-zero placeholder sorts before every real date.
        return lastRepetitionDate.compareTo(fallDate) < 0;
    }

    // Number of days between two review dates, at least 1.
    public final int daysBetween(String earlierDate, String laterDate) {
        // The empty date and the all-zero placeholder mean "never reviewed" and count as a one-day
        // gap.
        if (TextUtils.isEmpty(earlierDate) || "0000-00-00".equals(earlierDate)) {
            return 1;
        }
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            // Strict parsing rejects impossible fields such as month 13 instead of rolling them
            // over. The resulting ParseException is also mapped to 1.
            fmt.setLenient(false);
            Date d1 = fmt.parse(earlierDate);
            Date d2 = fmt.parse(laterDate);
            if (d1 == null || d2 == null) {
                return 1;
            }
            // The absolute difference is used, so argument order does not matter. The value is
            // converted to whole days by truncating division, then raised to at least 1.
            long diffMs = Math.abs(d2.getTime() - d1.getTime());
            int diffDays = (int) (diffMs / 86400000L);
            return Math.max(1, diffDays);
        } catch (ParseException e) {
            return 1;
        }
    }

    // SM-2 interval growth used when the static interval is missing.
    public final int computeIntervalGrowth(int repetitions, double facteurFacilite) {
        // A negative repetition count is treated as zero.
        int safeRepetitions = Math.max(0, repetitions);
        if (safeRepetitions <= 0) {
            return 1;
        }
        // The first repetitions use fixed steps: 0 or fewer gives 1, 1 gives 2, and 2 gives 3. The
        // ease is only used from 3 repetitions on.
        if (safeRepetitions == 1) {
            return 2;
        }
        if (safeRepetitions == 2) {
            return 3;
        }
        // The ease is clamped to at least 1.3, and NaN or infinite values become 1.3. For example,
        // 4 repetitions at ease 2.5 give round(10.0) = 10, and 3 repetitions at ease 1.0 give
        // round(3 × 1.3) = 4.
        double safeEase = Double.isNaN(facteurFacilite) || Double.isInfinite(facteurFacilite)
                ? 1.3
                : Math.max(1.3, facteurFacilite);
        return Math.max(1, (int) Math.round(safeRepetitions * safeEase));
    }

    // Decreases the legacy intervals of the rows that have no next_due_ts yet.
    @Override
    public void updateIntervalles(int days) {
        // The fail-fast check replaces a bare dereference of an unset handle with a descriptive
        // exception.
        SQLiteDatabase db = requireOpenDatabase("updateIntervalles()");
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // Only legacy rows (no next_due_ts) with a positive interval are counted down, and each is
        // stamped with today's date and marked for upload. The day count is concatenated into the
        // SQL.
        db.execSQL("UPDATE " + tableName() + " SET intervalle = intervalle - " + days
                + ", derniere_update_intervalle = \"" + format.format(date)
                + "\", synchro = 2 WHERE intervalle > 0 AND next_due_ts IS NULL");
        // This must run after the decrement. It clamps any interval that went negative back to 0.
        // For example, interval 2 with days 5 becomes -3, then 0.
        db.execSQL("UPDATE " + tableName()
                + " SET intervalle = 0, synchro = 2 WHERE intervalle < 0 AND next_due_ts IS NULL");
        // The flag is raised even when neither statement changed a row.
        setSyncDirty(true);
    }

    // Marks the locally modified rows as synchronized.
    public void markSynchronized() {
        // Only the rows marked modified are switched back. The sync_lists_srs_modified_locally
        // preference is not changed here.
        database.execSQL("UPDATE " + tableName() + " SET synchro = 1 WHERE synchro = 2");
    }

    // SQL condition telling whether an element is due.
    public String buildDueExpression(String nextDueColumn, long nowTs) {
        // Today's date is read here, while the time is taken from the caller. Both are passed to
        // DueSql.
        String localFallDate = todayDate();
        int lastDot = nextDueColumn.lastIndexOf('.');
        // The table qualifier of the due column is reused for the other columns. "s.next_due_ts"
        // yields "s.intervalle" and "s.derniere_repetition", while an unqualified name yields bare
        // column names.
        String prefix = lastDot >= 0 ? nextDueColumn.substring(0, lastDot + 1) : "";
        String intervalleColumn = prefix + "intervalle";
        String derniereRpColumn = prefix + "derniere_repetition";
        return DueSql.isDueSql(nextDueColumn, intervalleColumn, derniereRpColumn, localFallDate, nowTs);
    }

    // Today's date in the format used by the SRS tables.
    public final String todayDate() {
        // Uses the default time zone, so "today" is the device's local date, in the same text
        // format stored in derniere_repetition.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // Timestamp of today's midnight.
    public final long startOfToday() {
        // Local midnight in the default time zone. computeNextDue adds whole days to it.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // Sort order of the review queue.
    public final String buildOrderClause() {
        // The clause embeds the current time, so it is rebuilt for each query instead of cached.
        long nowTs = System.currentTimeMillis();
        String dueExpr = buildDueExpression("next_due_ts", nowTs);
        String dueDaysExpr = DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs);
        // Priority tiers:
        //   due                  -> 0
        //   never reviewed       -> 1
        //   weak ease (<= 1.7)   -> 2
        //   due within 3 days    -> 3
        //   everything else      -> 4
        // RANDOM() adds variety within the same tier.
        return "CASE WHEN (" + dueExpr + ") THEN 0"
                + " WHEN repetitions = 0 THEN 1"
                + " WHEN facteur_facilite <= 1.7 THEN 2"
                + " WHEN (" + dueDaysExpr + ") <= 3 THEN 3"
                + " ELSE 4 END ASC,"
                + " facteur_facilite ASC,"
                + " pourcentage_justes ASC,"
                + " total_faux DESC,"
                + " (" + dueDaysExpr + ") ASC,"
                + " RANDOM()";
    }

    // Counts a wrong answer for several elements.
    public void markWrongAnswers(ArrayList<Long> ids, int competence) {
        // An empty list writes nothing and leaves the dirty flag alone.
        if (ids.size() > 0) {
            // The ids are joined into a comma list for the IN clause, matched against the subclass
            // id column, not _id.
            String whereIn = TextUtils.join(",", ids);
            // Only the wrong-answer counter and synchro change. The success percentage and the
            // schedule are left as they are.
            String request = "UPDATE " + tableName()
                    + " SET synchro = 2"
                    + ", total_faux = total_faux+1"
                    + " WHERE competence = " + competence
                    + " AND " + idColumn() + " IN (" + whereIn + ")";
            database.execSQL(request);
            Log.i("SYNC_DEBUG", tableName() + " updateMultipleWrongStats ids=" + ids.size() + " competence=" + competence + " marked SYNCHRO_MODIFIED");
            // Raised only after a non-empty update, so pending answers are picked up by the next
            // sync.
            setSyncDirty(true);
        }
    }

    // Counts a right answer for several elements.
    public void markRightAnswers(ArrayList<Long> ids, int competence) {
        // An empty list writes nothing and leaves the dirty flag alone.
        if (ids.size() > 0) {
            String whereIn = TextUtils.join(",", ids);
            // Mirror of markWrongAnswers for total_justes. The percentage is not recomputed here
            // either.
            String request = "UPDATE " + tableName()
                    + " SET synchro = 2"
                    + ", total_justes = total_justes+1"
                    + " WHERE competence = " + competence
                    + " AND " + idColumn() + " IN (" + whereIn + ")";
            database.execSQL(request);
            Log.i("SYNC_DEBUG", tableName() + " updateMultipleRightStats ids=" + ids.size() + " competence=" + competence + " marked SYNCHRO_MODIFIED");
            setSyncDirty(true);
        }
    }

    // Stores an answer with an already computed schedule, at most once a day for legacy rows.
    public void applyServerUpdate(Long elementId, int qualiteReponse, int repetitions, float easinessFactor, int intervalle, int intervalStatic, long nextDueTs) {
        // Today's date in the stored yyyy-MM-dd format. It is written as the last-review date and
        // also used in the guard.
        String fallDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The row is matched by its own _id, not by the element id column. The float ease is
        // concatenated into the SQL through its string form.
        String sql = "UPDATE " + tableName() + " SET"
                + " synchro = 2,"
                + " etat = 1,"
                + " qualite_reponse = " + qualiteReponse + ","
                + " repetitions = " + repetitions + ","
                + " facteur_facilite = " + easinessFactor + ","
                + " intervalle = " + intervalle + ","
                + " interval_static = " + intervalStatic + ","
                + " next_due_ts = " + nextDueTs + ","
                + " derniere_repetition = '" + fallDate + "'"
                + " WHERE _id = " + elementId
                + " AND (next_due_ts IS NOT NULL OR derniere_repetition <> '" + fallDate + "')";
        database.execSQL(sql);
        // Set even when the guard matched no row.
        setSyncDirty(true);
    }

    // Resets the progress of a row and keeps it active.
    public void resetElement(long id) {
        // The reset row becomes due at the moment of the reset.
        long nowTs = System.currentTimeMillis();
        // Matches by _id and restores the starting state: ease 2.5, interval_static 1, all
        // counters zero. The empty last-review date excludes the row from competenceFilter queries
        // until it is answered again.
        String resetQuery = "UPDATE " + tableName()
                + " SET synchro = 2"
                + ", etat = 1"
                + ", repetitions = 0"
                + ", facteur_facilite = 2.5"
                + ", qualite_reponse = 0"
                + ", total_justes = 0"
                + ", total_faux = 0"
                + ", pourcentage_justes = 0"
                + ", intervalle = 0"
                + ", next_due_ts = " + nowTs
                + ", interval_static = 1"
                + ", derniere_repetition = ''"
                + ", derniere_update_intervalle = '" + todayDate() + "'"
                + " WHERE _id = " + id;
        database.execSQL(resetQuery);
        setSyncDirty(true);
    }

    // Resets the progress of several elements and puts them in state 3.
    public void resetElements(ArrayList<?> ids) {
        // A null or empty list does nothing, not even raise the dirty flag.
        if (ids == null || ids.isEmpty()) {
            return;
        }
        String whereIn = TextUtils.join(",", ids);
        // Matches by the element id column and sets etat = 3 with a null schedule. Active-row
        // queries skip these rows and queryResetForIds returns them. Their null next_due_ts also
        // makes them pending for the legacy migration, which would schedule them as due
        // immediately.
        String resetQuery = "UPDATE " + tableName()
                + " SET synchro = 2"
                + ", etat = 3"
                + ", repetitions = 0"
                + ", facteur_facilite = 2.5"
                + ", qualite_reponse = 0"
                + ", total_justes = 0"
                + ", total_faux = 0"
                + ", pourcentage_justes = 0"
                + ", intervalle = 0"
                + ", next_due_ts = NULL"
                + ", interval_static = NULL"
                + ", derniere_repetition = ''"
                + ", derniere_update_intervalle = '" + todayDate() + "'"
                + " WHERE " + idColumn() + " IN (" + whereIn + ")";
        database.execSQL(resetQuery);
        setSyncDirty(true);
    }

    // Resets the progress of the row of an element and competence.
    public void resetByElementId(long elementId, int competence) {
        Cursor cursor = null;
        try {
            // The cursor is already on its first row. The second moveToFirst is only used to test
            // that a row exists.
            cursor = queryByElementId(elementId, competence);
            if (cursor != null && cursor.moveToFirst()) {
                // The element id is translated into the row _id that resetElement matches on. With
                // no matching row, nothing is reset.
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                resetElement(id);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Inserts a new SRS row.
    public long insertElement(long examId, int competence, int repetitions, float facteurFacilite, int qualiteReponse, int totalJustes, int totalFaux, float pourcentageJustes, int intervalle) {
        long returned = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        // A new row starts due immediately, with interval_static 1 and no review date.
        long initNextDue = System.currentTimeMillis();

        ContentValues values = new ContentValues();
        values.put(idColumn(), examId);
        values.put("competence", competence);
        values.put("repetitions", repetitions);
        values.put("facteur_facilite", facteurFacilite);
        values.put("qualite_reponse", qualiteReponse);
        values.put("total_justes", totalJustes);
        values.put("total_faux", totalFaux);
        values.put("pourcentage_justes", pourcentageJustes);
        values.put("intervalle", intervalle);
        values.put("next_due_ts", initNextDue);
        values.put("interval_static", 1);
        values.put("etat", 1);
        values.put("derniere_repetition", "");
        values.put("derniere_update_intervalle", sdf.format(date));
        // Marked as locally modified so the next sync uploads it.
        values.put("synchro", 2);
        setSyncDirty(true);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure.
        returned = database.insert(tableName(), null, values);
        return returned;
    }

    // Records whether the SRS tables were modified locally and must be synchronized.
    public void setSyncDirty(boolean hasChanges) {
        // All repositories write the same key, so one boolean covers every SRS table. Clearing it
        // from any repository clears it for all.
        SharedPreferences preferences = AppPreferences.getPreferences(context, "application_prefs");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("sync_lists_srs_modified_locally", hasChanges);
        // apply() commits the change in the background. The new value is visible to later reads in
        // the same process right away.
        editor.apply();
        Log.i("SYNC_DEBUG", tableName() + " sync dirty preference set to " + hasChanges);
    }

    // Moves a cursor to its first row.
    public final Cursor firstRowOf(Cursor cursor) {
        // The same cursor is returned. The caller owns it and must close it. On an empty result
        // moveToFirst simply returns false.
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    // Row of an element for a given competence.
    public Cursor queryByElementId(long elementId, int competence) {
        // The element id and competence are concatenated into the selection. Ordering by ease with
        // LIMIT 1 picks the lowest-ease row if several match.
        return firstRowOf(database.query(true, tableName(), null, idColumn() + "=" + elementId + " AND competence = " + competence, null, null, null, "facteur_facilite", "1"));
    }

    // Review queue sorted by priority.
    public Cursor queryPrioritized(int competence, int limit) {
        // Reviewed active rows of the competence, in priority order, with at most limit rows.
        return firstRowOf(database.query(true, tableName(), null, competenceFilter(competence), null, null, null, buildOrderClause(), String.valueOf(limit)));
    }

    // Review queue sorted by priority, restricted to a list of element ids.
    public Cursor queryPrioritizedForIds(int competence, ArrayList<?> ids, int limit) {
        if (ids == null || ids.isEmpty()) {
            // An empty or null list gets an empty cursor with no columns instead of an invalid "IN
            // ()" query. Callers must not look up columns on it.
            return new MatrixCursor(new String[0]);
        }
        String whereIn = TextUtils.join(",", ids);
        return firstRowOf(database.query(true, tableName(), null,
                competenceFilter(competence) + " AND " + idColumn() + " IN (" + whereIn + ")",
                null, null, null, buildOrderClause(), String.valueOf(limit)));
    }

    // Active elements that were answered today.
    public Cursor queryAnsweredTodayForIds(int competence, ArrayList<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        // Exact match on today's date. recordAnswer dates interval-0 answers yesterday, so those
        // rows are not returned here.
        String today = todayDate();
        String whereIn = TextUtils.join(",", ids);
        return firstRowOf(database.query(true, tableName(), null,
                activeFilter()
                        + " AND competence= " + competence
                        + " AND " + idColumn() + " IN (" + whereIn + ")"
                        + " AND derniere_repetition = '" + today + "'"
                        + " AND repetitions > 0",
                null, null, null, "_id", null));
    }

    // Reviewed elements not reviewed today and not yet due, in random order.
    public Cursor queryDueForReview(int competence, int limit) {
        String fallDate = todayDate();
        long nowTs = System.currentTimeMillis();
        // Rows reviewed before today whose DueSql day count is still positive. Rows whose last
        // review is dated yesterday by recordAnswer qualify.
        String selection = activeFilter() + " AND competence= " + competence
                + " AND repetitions > 0"
                + " AND derniere_repetition < '" + fallDate + "'"
                + " AND (" + DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs) + ") > 0";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "RANDOM()", String.valueOf(limit)));
    }

    // Same as queryDueForReview, restricted to a list of element ids.
    public Cursor queryDueForReviewForIds(int competence, ArrayList<?> ids, int limit) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        String fallDate = todayDate();
        long nowTs = System.currentTimeMillis();
        // Same filter as queryDueForReview, limited to the given element ids.
        String selection = activeFilter() + " AND competence= " + competence
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")"
                + " AND repetitions > 0"
                + " AND derniere_repetition < '" + fallDate + "'"
                + " AND (" + DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs) + ") > 0";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "RANDOM()", String.valueOf(limit)));
    }

    // Elements that were already repeated, in random order.
    public Cursor queryRepeatedForIds(int competence, ArrayList<?> ids, int limit) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        // Any active row with at least one repetition, whatever its due state.
        String selection = activeFilter() + " AND competence= " + competence
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")"
                + " AND repetitions > 0";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "RANDOM()", String.valueOf(limit)));
    }

    // Elements in state 3 (reset) for a list of element ids.
    public Cursor queryResetForIds(int competence, ArrayList<?> ids, int limit) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        // This query does not use activeFilter, since reset rows have etat = 3.
        String selection = "etat = 3 AND competence= " + competence
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", String.valueOf(limit)));
    }

    // Weak elements: low ease and few repetitions, or due within a day.
    public Cursor queryShakyForIds(int competence, ArrayList<?> ids, int limit, boolean random) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        long nowTs = System.currentTimeMillis();
        String dueDaysExpr = DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs);
        // With random false, the weakest ease comes first, then the nearest due day.
        String order = random ? "RANDOM()" : ("facteur_facilite ASC, (" + dueDaysExpr + ") ASC");
        // A row qualifies if it has low ease with at most one repetition, or a DueSql day count of
        // 1 or less.
        String selection = activeFilter() + " AND competence= " + competence
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")"
                + " AND ((facteur_facilite < 2 AND repetitions <= 1)"
                + " OR (" + dueDaysExpr + ") <= 1)";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, order, String.valueOf(limit)));
    }

    // Elements that were never reviewed.
    public Cursor queryNewForIds(int competence, ArrayList<?> ids, int limit) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        // Never-reviewed rows: interval 0 and an empty or all-zero last-review date.
        String selection = activeFilter() + " AND competence= " + competence
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")"
                + " AND intervalle = 0"
                + " AND (derniere_repetition = '' OR derniere_repetition = '0000-00-00')";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", String.valueOf(limit)));
    }

    // Elements due in 4 to 10 days.
    public Cursor queryMidIntervalForCompetence(int competence) {
        long nowTs = System.currentTimeMillis();
        // Day count 4 to 10 inclusive, only for rows with repetitions. Together with the early
        // (1–3) and long (over 10) buckets, counts of 0 or below fall in none of the three.
        String selection = activeFilter()
                + " AND (" + DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs) + ") BETWEEN 4 AND 10"
                + " AND competence = " + competence
                + " AND repetitions > 0";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", null));
    }

    // Elements due in 4 to 10 days, restricted to a list of element ids.
    public Cursor queryMidIntervalForIds(int competence, ArrayList<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        long nowTs = System.currentTimeMillis();
        // Same buckets as queryMidIntervalForCompetence, limited to the given ids.
        String selection = activeFilter()
                + " AND (" + DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs) + ") BETWEEN 4 AND 10"
                + " AND competence = " + competence
                + " AND repetitions > 0"
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", null));
    }

    // Elements that are not overdue.
    public Cursor queryNotOverdueForIds(int competence, ArrayList<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        long nowTs = System.currentTimeMillis();
        // A day count of 0 is included, so rows due today count as not overdue.
        String selection = activeFilter()
                + " AND competence = " + competence
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")"
                + " AND (" + DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs) + ") >= 0";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", null));
    }

    // Elements due in more than 10 days.
    public Cursor queryLongIntervalForCompetence(int competence) {
        long nowTs = System.currentTimeMillis();
        // Day count above 10, for rows with repetitions.
        String selection = activeFilter()
                + " AND (" + DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs) + ") > 10"
                + " AND competence = " + competence
                + " AND repetitions > 0";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", null));
    }

    // Elements due in more than 10 days, restricted to a list of element ids.
    public Cursor queryLongIntervalForIds(int competence, ArrayList<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        long nowTs = System.currentTimeMillis();
        // Same as queryLongIntervalForCompetence, limited to the given ids.
        String selection = activeFilter()
                + " AND (" + DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs) + ") > 10"
                + " AND competence = " + competence
                + " AND repetitions > 0"
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", null));
    }

    // Elements due in 1 to 3 days.
    public Cursor queryEarlyIntervalForCompetence(int competence) {
        long nowTs = System.currentTimeMillis();
        // Unlike the mid and long buckets, this bucket does not require repetitions > 0.
        String selection = activeFilter()
                + " AND (" + DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs) + ") IN (1,2,3)"
                + " AND competence = " + competence;
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", null));
    }

    // Elements due in 1 to 3 days, restricted to a list of element ids.
    public Cursor queryEarlyIntervalForIds(int competence, ArrayList<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        long nowTs = System.currentTimeMillis();
        // Same as queryEarlyIntervalForCompetence, limited to the given ids.
        String selection = activeFilter()
                + " AND (" + DueSql.dueDaysSql("intervalle", "next_due_ts", nowTs) + ") IN (1,2,3)"
                + " AND competence = " + competence
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", null));
    }

    // Elements due today.
    public Cursor fetchElementsToReviewToday2(int competence) {
        // This variant checks the handle first. The list variant below uses the field directly.
        SQLiteDatabase db = requireOpenDatabase("fetchElementsToReviewToday()");
        long nowTs = System.currentTimeMillis();
        String dueClause = buildDueExpression("next_due_ts", nowTs);
        return firstRowOf(db.query(true, tableName(), null,
                activeFilter() + " AND competence= " + competence
                        + " AND " + dueClause,
                null, null, null, "_id", null));
    }

    // Elements due today, restricted to a list of element ids.
    public Cursor fetchElementsToReviewTodayForIds(int competence, ArrayList<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        String whereIn = TextUtils.join(",", ids);
        // The due clause is built with the same current time for the whole query.
        String dueClause = buildDueExpression("next_due_ts", System.currentTimeMillis());
        return firstRowOf(database.query(true, tableName(), null,
                activeFilter() + " AND competence = " + competence
                        + " AND " + idColumn() + " IN (" + whereIn + ")"
                        + " AND " + dueClause,
                null, null, null, "_id", null));
    }

    // Reviewed elements of a competence.
    public Cursor queryByCompetence(int competence) {
        // Reviewed active rows of the competence, in _id order.
        return firstRowOf(database.query(true, tableName(), null, competenceFilter(competence), null, null, null, "_id", null));
    }

    // Reviewed elements in random order.
    public Cursor queryRandomElements(int competence, int limit) {
        // Reviewed active rows in random order, with at most limit rows.
        return firstRowOf(database.query(true, tableName(), null, competenceFilter(competence), null, null, null, "RANDOM()", String.valueOf(limit)));
    }

    // All rows of a list of element ids, in random order.
    public Cursor queryRandomByIds(int competence, ArrayList<?> ids, int limit) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        // No activeFilter here, so reset rows (etat = 3) and rows never reviewed are included.
        String selection = "competence= " + competence
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "RANDOM()", String.valueOf(limit)));
    }

    // All rows of a list of element ids.
    public Cursor queryByIds(int competence, ArrayList<?> ids) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        // Like queryRandomByIds, this returns rows in any state, in _id order.
        String selection = "competence= " + competence
                + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "_id", null));
    }

    // Days until due (DueSql.daysUntilDue) of the elements of a list that have a row, by element id.
    public final void putDaysUntilDue(int competence, ArrayList<?> ids, Hashtable days) {
        Cursor cursor = queryByIds(competence, ids);
        // queryByIds has already moved to the first row. Rewinding to -1 is required, or the loop
        // would skip that row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            // The key is the element id read as a Long. Ids without a row get no entry, and an
            // empty list yields a cursor that adds nothing.
            days.put(cursor.getLong(cursor.getColumnIndexOrThrow(idColumn())), DueSql.daysUntilDue(cursor, System.currentTimeMillis()));
        }
        cursor.close();
    }

    // Reviewed elements of a list of element ids, in random order.
    public Cursor queryRandomElementsForIds(int competence, ArrayList<?> ids, int limit) {
        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[0]);
        }
        // Reviewed active rows limited to the given ids, in random order.
        String selection = competenceFilter(competence) + " AND " + idColumn() + " IN (" + TextUtils.join(",", ids) + ")";
        return firstRowOf(database.query(true, tableName(), null, selection, null, null, null, "RANDOM()", String.valueOf(limit)));
    }

    // Rows modified locally and not yet synchronized.
    public Cursor querySyncModified() {
        String synchroModified = "synchro = 2";
        // This cursor is not passed through firstRowOf, so unlike the other queries it starts
        // before the first row.
        return database.query(true, tableName(), null, synchroModified, null, null, null, null, null);
    }

    // Stores the learning data of an element after an answer.
    public void recordAnswer(Long idElement, int qualite, int nvRepetition, float nvFacteurFacilite, int nvIntervalle) {
        SimpleDateFormat sdfLr = new SimpleDateFormat("yyyy-MM-dd");
        Date drLr = new Date();
        long nowTs = System.currentTimeMillis();
        // The next due time counts from the moment of the answer, not from midnight. Interval 3
        // gives now + 259 200 000 ms, and interval 0 makes the row due immediately.
        long nextDueTs = (nvIntervalle > 0)
                ? nowTs + (long) nvIntervalle * 86400000L
                : nowTs; // Interval 0 => due now
        // interval_static used when the row has none yet: at least 1 day.
        int intervalStatic = (nvIntervalle > 0) ? nvIntervalle : 1;
        // With interval 0 the last review is dated yesterday.
        if (nvIntervalle == 0) {
            // Dating an interval-0 answer yesterday keeps it out of queryAnsweredTodayForIds and
            // lets queryDueForReview's "before today" test match it.
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            drLr = calendar.getTime();
        }
        // The row is matched by _id. The CASE keeps a positive interval_static already stored and
        // only fills it when it is null or non-positive.
        String sql = "UPDATE " + tableName() + " "
                + "SET "
                + "synchro = 2, "
                + "qualite_reponse = " + qualite + ", "
                + "repetitions = " + nvRepetition + ", "
                + "facteur_facilite = " + nvFacteurFacilite + ", "
                + "intervalle = " + nvIntervalle + ", "
                // Keep an existing positive interval_static.
                + "interval_static = CASE WHEN interval_static IS NULL OR interval_static <= 0 THEN "
                + intervalStatic + " ELSE interval_static END" + ", "
                + "next_due_ts = " + nextDueTs + ", "
                + "derniere_repetition = '" + sdfLr.format(drLr) + "'"
                + " WHERE _id = " + idElement;
        database.execSQL(sql);
        // Every answer raises the shared dirty flag so the change is uploaded at the next sync.
        setSyncDirty(true);
    }
}
