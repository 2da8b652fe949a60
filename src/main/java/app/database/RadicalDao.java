/*
 * Sorts a given set of radicals into review groups for one skill mode. Each group is one raw SQL
 * query that joins radicals to that mode's rows in radicals_tracking. The groups are: new (no
 * interval, or etat 3), due now, due in 1–3 days, due in 4–10 days, and more than 10 days out. The
 * day count comes from DueSql.dueDaysSql and the "due now" test from buildDueExpression. Every
 * query needs a non-empty id list and an open database from open6(). Each returns a cursor moved
 * to its first row and ordered by stroke count, then num.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.util.ArrayList;

public class RadicalDao extends SrsRepository
{
    public RadicalDao(Context pCtx)
    {
        super(pCtx);
    }

    /**
     * Example: mode 2, left false, filterEtat true gives "FROM radicals k INNER JOIN (SELECT *
     * FROM radicals_tracking WHERE competence = 2 AND etat = 1) t ON k._id = t.radicalId ". The
     * mode filter sits inside the subquery so a LEFT JOIN still keeps radicals that are tracked
     * only in other modes, with NULL t columns.
     */
    public final String buildRadicalJoin(int mode, boolean left, boolean filterEtat)
    {
        String joinType = left ? " LEFT JOIN " : " INNER JOIN ";

        String trackingSubQuery = "competence = " + mode;
        if (filterEtat)
        {
            trackingSubQuery += " AND etat = 1";
        }

        return "FROM radicals k" + joinType + "(SELECT * FROM radicals_tracking WHERE " + trackingSubQuery + ") t ON k._id = t.radicalId ";
    }

    /**
     * These overrides give the inherited SrsRepository code the tracking table name and its
     * radical id column.
     */
    @Override
    public String idColumn()
    {
        return "radicalId";
    }

    @Override
    public String tableName()
    {
        return "radicals_tracking";
    }

    /**
     * Only closes the connection; no tracking rows are cleared here.
     */
    public void reset()
    {
        this.close();
    }

    public Cursor getRadicalsForKanji(long kanjiId, int mode)
    {
        return this.queryByElementId(kanjiId, mode);
    }

    public Cursor getNewRadicals(int mode, ArrayList radIds, int limit)
    {
        // An empty or null list returns a MatrixCursor with no columns and no rows, and no query
        // runs.
        if (radIds == null || radIds.isEmpty())
        {
            return new MatrixCursor(new String[]{});
        }

        // Each element's string form goes into the IN list unquoted, so the list must hold numeric
        // ids; for example, [3, 7] becomes "3,7".
        String ids = TextUtils.join(",", radIds);
        String limitClause = this.limitClause(limit);

        // The LEFT JOIN with no etat filter keeps untracked radicals, which is where t.intervalle
        // IS NULL comes from, as well as tracked rows in state 3.
        String query = "SELECT k._id AS _id, k.ele AS ele " + this.buildRadicalJoin(mode, true, false) +
                       "WHERE k._id IN (" + ids + ") AND (t.intervalle IS NULL OR t.etat = 3) " +
                       "ORDER BY k.strokes ASC, k.num ASC" + limitClause + ";";
        return this.rawQueryFirst(query);
    }

    public Cursor getDueSoonRadicals(int mode, ArrayList radIds, int limit)
    {
        if (radIds == null || radIds.isEmpty())
        {
            return new MatrixCursor(new String[]{});
        }

        String ids = TextUtils.join(",", radIds);
        String limitClause = this.limitClause(limit);
        String dueDaysSql = DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis());

        // BETWEEN is inclusive, so a day count of 4 or 10 both match; repetitions > 0 leaves out
        // radicals that have never been reviewed.
        String query = "SELECT k._id AS _id, k.ele AS ele " + this.buildRadicalJoin(mode, false, true) +
                       "WHERE " + "(" + dueDaysSql + ") BETWEEN 4 AND 10 AND t.competence = " + mode + " AND t.repetitions > 0 AND t.radicalId IN (" + ids + ") " +
                       "ORDER BY k.strokes ASC, k.num ASC" + limitClause + ";";
        return this.rawQueryFirst(query);
    }

    public Cursor getDueRadicals(int mode, ArrayList radIds, int limit)
    {
        if (radIds == null || radIds.isEmpty())
        {
            return new MatrixCursor(new String[]{});
        }

        String ids = TextUtils.join(",", radIds);
        String limitClause = this.limitClause(limit);
        String dueDaysSql = DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis());

        // Unlike the due-soon and mature queries, this one has no repetitions filter, so a tracked
        // row with zero repetitions still qualifies.
        String query = "SELECT k._id AS _id, k.ele AS ele " + this.buildRadicalJoin(mode, false, true) +
                       "WHERE (" + dueDaysSql + ") IN (1,2,3) " +
                       "AND t.competence = " + mode + " AND t.radicalId IN (" + ids + ") " +
                       "ORDER BY k.strokes ASC, k.num ASC" + limitClause + ";";
        return this.rawQueryFirst(query);
    }

    public Cursor getMatureRadicals(int mode, ArrayList radIds, int limit)
    {
        if (radIds == null || radIds.isEmpty())
        {
            return new MatrixCursor(new String[]{});
        }

        String ids = TextUtils.join(",", radIds);
        String limitClause = this.limitClause(limit);
        String dueDaysSql = DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis());

        // Takes only reviewed radicals more than 10 days from due; a count of exactly 10 belongs
        // to the due-soon group instead.
        String query = "SELECT k._id AS _id, k.ele AS ele " + this.buildRadicalJoin(mode, false, true) +
                       "WHERE (" + dueDaysSql + ") > 10 AND t.competence = " + mode + " " +
                       "AND t.repetitions > 0 " +
                       "AND t.radicalId IN (" + ids + ") " +
                       "ORDER BY k.strokes ASC, k.num ASC" + limitClause + ";";
        return this.rawQueryFirst(query);
    }

    public Cursor getDueNowRadicals(int mode, ArrayList radIds, int limit)
    {
        if (radIds == null || radIds.isEmpty())
        {
            return new MatrixCursor(new String[]{});
        }

        String ids = TextUtils.join(",", radIds);
        String dueExpr = buildDueExpression("t.next_due_ts", System.currentTimeMillis());
        String limitClause = this.limitClause(limit);

        // Membership comes entirely from the inherited buildDueExpression applied to next_due_ts
        // and the current time, with no day-count range.
        String query = "SELECT k._id AS _id, k.ele AS ele " + this.buildRadicalJoin(mode, false, true) +
                       "WHERE t.competence = " + mode +
                       " AND t.radicalId IN (" + ids + ") " +
                       "AND " + dueExpr + " " +
                       "ORDER BY k.strokes ASC, k.num ASC" + limitClause + ";";
        return this.rawQueryFirst(query);
    }

    /**
     * A limit of 0 or less adds nothing, so every matching row comes back; a limit of 5 gives "
     * LIMIT 5".
     */
    private String limitClause(int limit)
    {
        if (limit > 0)
        {
            return " LIMIT " + limit;
        }

        return "";
    }

    private Cursor rawQueryFirst(String query)
    {
        Cursor result = this.database.rawQuery(query, null);
        if (result != null)
        {
            result.moveToFirst();
        }
        return result;
    }

    /**
     * Fills the inherited database field that every query above reads, so it must be called before
     * them.
     */
    public RadicalDao open6()
    {
        this.database = this.openDatabase();
        return this;
    }
}
