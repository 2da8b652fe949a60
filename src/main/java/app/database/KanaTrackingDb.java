/*
 * Serves kana review lists for a spaced-repetition trainer. Each fetch method concatenates a SQL
 * string that joins the kana_new catalogue with the kana_tracking rows of one competence. That
 * string is narrowed to the hiragana or katakana id range and an optional row limit, then handed
 * to runRawQuery. The helper methods build these shared fragments, so the due buckets differ only
 * in their WHERE test on the due-day expression. Queries read the inherited database field, so
 * open3 must run first, and closeAdapter releases it afterwards.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;

public class KanaTrackingDb extends SrsRepository {

    public KanaTrackingDb(Context ctx) {
        super(ctx);
    }

    @Override
    public String idColumn() {
        return "kanaId";
    }

    @Override
    public String tableName() {
        return "kana_tracking";
    }

    /**
     * Any value other than exactly "katakana" selects the hiragana range, and a null kanaType
     * throws a NullPointerException from equals. The fragment is appended after a column name,
     * e.g. "t.kanaId >= 108 ".
     */
    public final String getKanaRangeCondition(String kanaType) {
        // Katakana ids start at 108, hiragana ids end at 107.
        if (kanaType.equals("katakana")) {
            return " >= 108 ";
        } else {
            return " <= 107 ";
        }
    }

    /**
     * A limit of zero or below adds no LIMIT; 25 gives " LIMIT 25", which callers append before
     * the closing semicolon.
     */
    public final String limitClause(int limit) {
        return (limit > 0) ? (" LIMIT " + limit) : "";
    }

    /**
     * Reads kana_tracking by name, not through tableName(). With competence 2 and otherOnly true
     * it yields "(SELECT * FROM kana_tracking WHERE competence = 2 AND etat = 1)", so the joins
     * below only see rows in state 1.
     */
    public final String subqueryForCompetence(int competence, boolean otherOnly) {
        String where = "competence = " + competence;
        if (otherOnly) {
            where += " AND etat = 1";
        }
        return "(SELECT * FROM kana_tracking WHERE " + where + ")";
    }

    public void closeAdapter() {
        close();
    }

    /**
     * Positions the cursor on its first row so callers can read columns at once; on an empty
     * result moveToFirst returns false and there is no row to read.
     */
    public final Cursor runRawQuery(String sql) {
        Cursor c = database.rawQuery(sql, null);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }


    /**
     * Delegates to the inherited queryByElementId with the kana id and competence.
     */
    public Cursor fetchByKeyAndCompetence(long id, int competence) {
        return queryByElementId(id, competence);
    }


    /**
     * The LEFT JOIN keeps kana with no tracking row for this competence; their t.intervalle is
     * NULL, which the WHERE test counts as new alongside rows in state 3.
     */
    public Cursor fetchNewKana(int competence, String kanaType, int limit) {
        // New cards: not tracked yet for this competence, or in state 3.
        String sql =
                "SELECT k.kana AS kana, k._id AS _id" +
                        " FROM kana_new k " +
                        " LEFT JOIN (SELECT * FROM kana_tracking WHERE competence = " + competence + ") t ON k._id = t.kanaId " +
                        " WHERE k._id " + getKanaRangeCondition(kanaType) +
                        " AND (t.intervalle IS NULL OR t.etat = 3)" +
                        " ORDER BY k._id" +
                        limitClause(limit) + ";";
        return runRawQuery(sql);
    }


    /**
     * Kana whose due-day value lies from 4 to 10 inclusive and that have been repeated at least
     * once; the INNER JOIN drops untracked kana.
     */
    public Cursor fetchDueInRange4To10(int competence, String kanaType, int limit) {
        String kanaRange = getKanaRangeCondition(kanaType);
        String lim = limitClause(limit);
        String dueExpr = DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis());

        String sql =
                "SELECT k.kana AS kana, k._id AS _id" +
                        " FROM kana_new k" +
                        " INNER JOIN " + subqueryForCompetence(competence, true) + " t ON k._id = t.kanaId" +
                        " WHERE (" + dueExpr + ") BETWEEN 4 AND 10" +
                        " AND t.competence = " + competence +
                        " AND t.repetitions > 0" +
                        " AND t.kanaId " + kanaRange +
                        " ORDER BY k._id" + lim + ";";
        return runRawQuery(sql);
    }


    /**
     * Unlike the 4-to-10 and over-10 buckets, this one has no repetitions filter, so a state-1 row
     * with zero repetitions and a due value of 1 to 3 still appears.
     */
    public Cursor fetchDueSoon(int competence, String kanaType, int limit) {
        String kanaRange = getKanaRangeCondition(kanaType);
        String lim = limitClause(limit);
        String dueExpr = DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis());

        String sql =
                "SELECT k.kana AS kana, k._id AS _id" +
                        " FROM kana_new k" +
                        " INNER JOIN " + subqueryForCompetence(competence, true) + " t ON k._id = t.kanaId" +
                        " WHERE (" + dueExpr + ") IN (1,2,3)" +
                        " AND t.competence = " + competence +
                        " AND t.kanaId " + kanaRange +
                        " ORDER BY k._id" + lim + ";";
        return runRawQuery(sql);
    }


    /**
     * A due-day value of 11 or more lands here and not in fetchDueInRange4To10, so the three
     * buckets do not overlap.
     */
    public Cursor fetchOverdue(int competence, String kanaType, int limit) {
        String kanaRange = getKanaRangeCondition(kanaType);
        String lim = limitClause(limit);
        String dueExpr = DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis());

        String sql =
                "SELECT k.kana AS kana, k._id AS _id" +
                        " FROM kana_new k" +
                        " INNER JOIN " + subqueryForCompetence(competence, true) + " t ON k._id = t.kanaId" +
                        " WHERE (" + dueExpr + ") > 10" +
                        " AND t.competence = " + competence +
                        " AND t.repetitions > 0" +
                        " AND t.kanaId " + kanaRange +
                        " ORDER BY k._id" + lim + ";";
        return runRawQuery(sql);
    }


    public Cursor fetchDueByTime(int competence, String kanaType, int limit) {
        // Kana cards that are due based on next_due_ts.
        String kanaRange = getKanaRangeCondition(kanaType);
        String lim = limitClause(limit);
        // The inherited buildDueExpression works on next_due_ts alone and is ANDed straight into
        // the WHERE clause as a condition, not compared to a day count.
        String dueExpr = buildDueExpression("t.next_due_ts", System.currentTimeMillis());

        String sql =
                "SELECT k.kana AS kana, k._id AS _id" +
                        " FROM kana_new k" +
                        " INNER JOIN " + subqueryForCompetence(competence, true) + " t ON k._id = t.kanaId" +
                        " WHERE t.competence = " + competence +
                        " AND t.kanaId " + kanaRange +
                        " AND " + dueExpr +
                        " ORDER BY k._id" + lim + ";";
        return runRawQuery(sql);
    }

    /**
     * Must run before any fetch, since runRawQuery uses the database field assigned here;
     * returning this lets calls be chained.
     */
    public KanaTrackingDb open3() {
        database = openDatabase();
        return this;
    }
}
