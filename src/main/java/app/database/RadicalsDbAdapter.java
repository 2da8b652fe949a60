/*
 * Reads radicals from the shared database as cursors already moved to their first row, and clears
 * the translated columns on reset. Callers call open() to take the database from the
 * DatabaseHelper singleton, run queries, then closeHelper(). Most queries build their WHERE clause
 * by string concatenation; only queryByElement binds its value as an argument. searchByQuery
 * parses a space-separated search string into grouped filters: values of the same kind are joined
 * with OR, and different kinds with AND.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import app.prefs.AppPreferences;
import app.reset.Resettable;

import java.util.ArrayList;
import java.util.List;

public class RadicalsDbAdapter implements Resettable {
    public final Context context;

    /**
     * Stays null until open() assigns it.
     */
    public SQLiteDatabase database;

    public RadicalsDbAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reset data
     */
    @Override
    public void reset() {
        // reset() opens and releases the database itself, so it needs no prior open() call.
        open();
        // Reset data
        String sql = "UPDATE radicals SET trad = '', description_trad = ''";
        // Blanks trad and description_trad on every radical row.
        database.execSQL(sql);
        closeHelper();
    }

    /**
     * close the helper instance.
     */
    public void closeHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * Return all radicals records in the database as a Cursor
     *
     * @return all radicals records
     */
    public Cursor queryAll() {
        // Cursors are moved to their first row so callers can read without moving first; if the
        // result is empty, the cursor has no current row.
        Cursor mCursor = database.query("radicals", null, null, null, null, null, "_id");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Return radicals records referring to the specified element
     *
     * @param element radical string original form
     * @return return radicals records referring to the specified element
     */
    public Cursor queryByElement(String element, Cursor cursor) {
        String whereClause = "ele = ?";
        cursor = database.query(true, "radicals",
                null, whereClause, new String[]{String.valueOf(element)}, null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Return radical matching the id
     *
     * @param id radical id #
     * @return radical object corresponding to the id
     */
    public Cursor queryById(long id, Cursor cursor) {
        cursor = database.query(true, "radicals", null,
                "_id=" + id, null,
                null, null, "_id", null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Return radicals matching the list of ids
     *
     * @param radicalIds ids list
     * @return radicals objects corresponding to the ids
     */
    public Cursor queryByIds(ArrayList radicalIds, Cursor cursor) {
        String ids;
        Cursor mCursor;

        // A null or empty list returns an empty MatrixCursor with no columns, because "IN ()"
        // would not be valid SQL.
        if (radicalIds == null || radicalIds.isEmpty()) {
            return new MatrixCursor(new String[]{});
        }

        // Builds the IN list by hand; for example, [4, 12] becomes "(4,12)".
        ids = "(";
        for (int i = 0; i < radicalIds.size(); i++) {
            ids += radicalIds.get(i);
            if (i < radicalIds.size() - 1) {
                ids += ",";
            }
        }
        ids += ")";
        mCursor = database.query(false, "radicals", null,
                "_id IN " + ids, null, null, null,
                "strokes ASC, num ASC", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    public Cursor queryByIdsOrdered(ArrayList radicalIds, String sortString) {
        String ids;
        Cursor mCursor;

        if (radicalIds == null || radicalIds.isEmpty()) {
            return new MatrixCursor(new String[]{});
        }

        // TextUtils.join writes each element's toString; a null sortString falls back to "strokes
        // ASC".
        ids = "(" + TextUtils.join(",", radicalIds) + ")";
        mCursor = database.query(false, "radicals", null,
                "_id IN " + ids, null, null, null,
                sortString != null ? sortString : "strokes ASC", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    public Cursor queryWithProgress(ArrayList ids, int level, String order) {
        Cursor mCursor = null;

        if (ids == null || ids.isEmpty()) {
            return new MatrixCursor(new String[]{});
        }

        // The LEFT JOIN keeps radicals that have no tracking row at this level; their intervalle
        // is NULL, which SQLite sorts first for ASC and last for DESC. order is inserted as given,
        // so it must be ASC or DESC.
        String query = "SELECT k.*"
                + "FROM radicals k "
                + "LEFT JOIN (SELECT * FROM radicals_tracking"
                + " WHERE competence = " + level + ") t "
                + "ON k._id = t.radicalId "
                + "WHERE k._id IN (" + TextUtils.join(",", ids) + ") "
                + "ORDER BY t.intervalle " + order
                + ", strokes ASC;";

        mCursor = database.rawQuery(query, null);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }

        return mCursor;
    }

    /**
     * Return radicals records referring to the specified elements
     *
     * @param elemensRaw radical elements, joined into the IN clause as given
     * @return return radicals records referring to the specified elements (no duplicates)
     */
    public Cursor queryByElements(ArrayList elemensRaw, Cursor cursor) {
        // Elements are inserted into the IN list as given, so text values must already carry their
        // own SQL quotes.
        String elements = TextUtils.join(",", elemensRaw);
        cursor = database.query(true, "radicals", null,
                "ele IN (" + elements + ")", null,
                null, null, "num", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor searchByQuery(String searchQuery, Cursor cursor) {
        final List<String> fetchCriteria = new ArrayList<>();
        final List<String> baseCriteria = new ArrayList<>();
        final List<String> nameCriteria = new ArrayList<>();
        final List<String> gradeCriteria = new ArrayList<>();
        final List<String> strokeCriteria = new ArrayList<>();
        final List<String> numberCriteria = new ArrayList<>();
        final List<String> freqCriteria = new ArrayList<>();
        String important = "";

        // Double quotes are replaced because the LIKE patterns below are wrapped in double quotes.
        searchQuery = searchQuery.replaceAll("\"", "'"); // replace double quotes with single quotes
        for (String subquery : searchQuery.split(" ")) {
            // The order of checks matters: "s12" becomes strokes=12 and never reaches the
            // plain-number test.
            if (subquery.matches("^(s|S)\\d{1,2}$")) {
                strokeCriteria.add("strokes=" + subquery.substring(1));
            } else if (subquery.matches("^(g|G)[1-8]$")) {
                int grade = Integer.parseInt(subquery.substring(1));
                if (grade == 7) {
                    grade = 8;
                }
                gradeCriteria.add("oc_j" + grade + "> 0");
            } else if (subquery.matches("^(n|N)[1-5]$")) {
                nameCriteria.add("oc_n" + subquery.substring(1) + "> 0");
            } else if (subquery.matches("^(f|F)[1-5]$")) {
                freqCriteria.add("freq_group=" + subquery.substring(1));
            } else if (subquery.matches("^([1-9]|[1-8][0-9]|9[0-9]|1[0-9]{2}|20[0-9]|21[0-4])$")) {
                numberCriteria.add("num=" + subquery);
            } else if (subquery.equals("!")) {
                // Repeating "!" still yields a single important=1 filter.
                important = "important=1";
            } else {
                // Any other word becomes a substring match; the columns depend on the app
                // language, and languages other than en or fr also search trad.
                if (AppPreferences.getLanguage(context).equals("en")) {
                    baseCriteria.add("en LIKE \"%" + subquery + "%\" OR name_romaji LIKE \"%" + subquery + "%\"");
                } else if (AppPreferences.getLanguage(context).equals("fr")) {
                    baseCriteria.add("fr LIKE \"%" + subquery + "%\" OR name_romaji LIKE \"%" + subquery + "%\"");
                } else {
                    baseCriteria.add("en LIKE \"%" + subquery + "%\" OR trad LIKE \"%" + subquery + "%\" OR name_romaji LIKE \"%" + subquery + "%\"");
                }
            }
        }

        // For example, "s3 s4 g1" gives "(strokes=3 OR strokes=4) AND (oc_j1> 0)".
        if (strokeCriteria.size() > 0) {
            fetchCriteria.add("(" + TextUtils.join(" OR ", strokeCriteria) + ")");
        }
        if (gradeCriteria.size() > 0) {
            fetchCriteria.add("(" + TextUtils.join(" OR ", gradeCriteria) + ")");
        }
        if (nameCriteria.size() > 0) {
            fetchCriteria.add("(" + TextUtils.join(" OR ", nameCriteria) + ")");
        }
        if (freqCriteria.size() > 0) {
            fetchCriteria.add("(" + TextUtils.join(" OR ", freqCriteria) + ")");
        }
        if (numberCriteria.size() > 0) {
            fetchCriteria.add("(" + TextUtils.join(" OR ", numberCriteria) + ")");
        }
        if (important.length() > 0) {
            fetchCriteria.add("(" + important + ")");
        }
        if (baseCriteria.size() > 0) {
            // Each text criterion already contains OR, so the whole group is wrapped in
            // parentheses before it is joined with AND.
            fetchCriteria.add("(" + TextUtils.join(" OR ", baseCriteria) + ")");
        }

        String query = TextUtils.join(" AND ", fetchCriteria);
        Log.i("RadicalsDbAdapter", "fetchBySearchQuery: " + query);

        cursor = database.query(true, "radicals", null,
                query, null,
                null, null, "strokes ASC", null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public Cursor queryWithLimit(String arg, String orderBy, Cursor cursor) {
        // The caller's WHERE clause and order are used as given, and the result is capped at 500
        // distinct rows.
        cursor = database.query(true, "radicals", null, arg, null, null, null, orderBy, "500");
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public Cursor queryWithOrder(String arg, String orderBy, String limit, Cursor cursor) {
        // The same as queryWithLimit, but the caller sets the limit; a null limit adds no LIMIT
        // clause.
        cursor = database.query(true, "radicals", null, arg, null, null, null, orderBy, limit);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    public RadicalsDbAdapter open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }
}
