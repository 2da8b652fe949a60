package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Wraps the kana_spdrdg_results table. The db field is set only by open(), so call open() before
 * any query or insert. Each fetch method returns its cursor already moved to the first row.
 */
public class SpeedResultDb {
    public final Context context;

    public SQLiteDatabase db;

    public SpeedResultDb(Context ctx) {
        this.context = ctx;
    }

    public void close() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }


    /**
     * Fetch the daily average CPM over the last {daysBack} days
     *
     * @param daysBack
     * @param mCursor returned as is if the query fails
     * @return Cursor
     */
    public Cursor fetchDailyAverageCpm(int daysBack, Cursor mCursor) {
        // Get current date and format
        Calendar todayCal = Calendar.getInstance();
        // The yyyy-MM-dd form matches what date(date_insert) yields, so the bounds compare as
        // plain text. For example, daysBack 6 covers seven calendar days including today, and
        // daysBack 0 covers only today.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String today = dateFormat.format(todayCal.getTime());

        // Calculate the date `daysBack` days ago
        Calendar howFarCal = Calendar.getInstance();
        // Calendar.add moves across month and year boundaries, so a range that starts in the
        // previous year still works.
        howFarCal.add(Calendar.DAY_OF_YEAR, -daysBack);
        String howFar = dateFormat.format(howFarCal.getTime());

        // Construct the SQL query properly
        String query =
                "SELECT strftime('%Y-%m-%d', date_insert) as date, " + // Ensure only date is extracted
                        "AVG(cpm) as avg_cpm " +                             // Compute daily average
                        "FROM kana_spdrdg_results " +
                        "WHERE date(date_insert) >= '" + howFar + "' " +             // Start date
                        "AND date(date_insert) <= '" + today + "' " +                // End date (today)
                        "GROUP BY date " +                                           // Group by date
                        "ORDER BY date ASC";                                         // Order ascending

        // If the query throws SQLException, the cursor passed in by the caller is returned
        // unchanged.
        try {
            mCursor = db.rawQuery(query, null);
            if (mCursor != null) {
                // On an empty result moveToFirst returns false, but the cursor is still returned,
                // so callers must check getCount().
                mCursor.moveToFirst();
            }
        } catch (SQLException e) {
            Log.e("DB_ERROR", "Error fetching speed average: " + e.getMessage());
        }
        return mCursor;
    }

    /**
     * Fetch a value from its ID
     *
     * @param rowId
     * @return Cursor
     */
    public Cursor fetchById(long rowId, Cursor mCursor) {
        // The incoming mCursor value is ignored and replaced by the query result.
        mCursor = db.query(true, "kana_spdrdg_results", null, "_id=" + rowId, null, null, null, "_id", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetch results filtering by lesson id, limited to a number of rows {limit}
     *
     * @param lessonid
     * @param limit
     * @return Cursor
     */
    public Cursor fetchByLesson(long lessonid, int limit, String order, Cursor mCursor) {
        // The limit is passed as text. A negative or zero value is sent to SQLite as given.
        String limit_db = Integer.toString(limit);
        mCursor = db.query(true, "kana_spdrdg_results", null, "lid=" + lessonid, null, null, null, order, limit_db);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetch latest X value
     *
     * @param limit
     * @param mCursor
     * @return
     */
    public Cursor fetchLatest(int limit, Cursor mCursor) {
        String limit_db = Integer.toString(limit);
        mCursor = db.query(true, "kana_spdrdg_results", null, null, null, null, null, "date_insert DESC", limit_db);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetch results that have a hash
     *
     * @return
     */
    public Cursor fetchWithHash() {
        Cursor mCursor;
        // A NULL hash also fails the <> test, so only rows with a non-empty hash are returned.
        String where = "hash<> \"\"";

        mCursor = db.query(true, "kana_spdrdg_results", null,
                where, null, null, null, "_id", null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Insert a result
     *
     * @param tt   - Total Time
     * @param tcq  - Total Characters in the questions
     * @param tcr  - Total characters right
     * @param cpm  - Total Characters Per Minute
     * @param hpc  - Total Hints used
     * @param hpt  - Total Hint Time
     * @param cc   - Correct characters count
     * @param cl   - Characters Lost
     * @param gr   - Grade
     * @param nq   - Number of Questions
     * @param qidt - Questions Identifiers
     * @return rowId or -1 if failed
     */
    public long insertResult(long lessonId, long tt, int tcq, int tcr, float cpm, int hpc, long hpt, int cc, int cl,
                             int gr, int nq, String qidt) {
        // This layout makes date(date_insert) work in fetchDailyAverageCpm. It also makes
        // "date_insert DESC" in fetchLatest sort in time order. The time is the device's current
        // local time.
        SimpleDateFormat sqlformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Date d = new Date();

        ContentValues initialValues = new ContentValues();

        initialValues.put("lid", lessonId);
        initialValues.put("tt", tt);
        initialValues.put("tcq", tcq);
        initialValues.put("tcr", tcr);
        initialValues.put("cpm", cpm);
        initialValues.put("hpc", hpc);
        initialValues.put("hpt", hpt);
        initialValues.put("cc", cc);
        initialValues.put("cl", cl);
        initialValues.put("gr", gr);
        initialValues.put("nq", nq);
        initialValues.put("qidt", qidt);
        initialValues.put("date_insert", sqlformat.format(d));

        return db.insert("kana_spdrdg_results", null, initialValues);
    }

    public SpeedResultDb open() {
        // Uses the helper's shared database, and close() releases it through the same helper.
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void updateHash(long rowId, String hash) {
        String sqlQuery =
                "UPDATE kana_spdrdg_results " +
                        "SET hash = ? " +
                        "WHERE _id = " + rowId;
        // The hash is bound as an argument. The rowId is a long, so only digits are added to the
        // text.
        db.execSQL(sqlQuery, new Object[]{hash});
    }
}
