/*
 * Builds the SRS review queries for kanji on top of SrsRepository, against the kanji_tracking
 * table, which holds progress per kanji and competence. The getKanjis* methods join tracking rows
 * to their kanji rows and pick them by how many days remain until they are due, as
 * DueSql.dueDaysSql computes from intervalle, next_due_ts and the current time. The
 * queryIdsForMode* methods return raw tracking rows for matching buckets, with no competence
 * filter. Every method that takes an id list returns an empty MatrixCursor for a null or empty
 * list, and the queries written here move their cursor to its first row. withDatabase must run
 * first, so the inherited database field is set.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class KanjiTrackingQuery extends SrsRepository {

    public KanjiTrackingQuery(Context context) {
        super(context);
    }

    @Override
    public String idColumn() {
        // idColumn and tableName name this module's tracking table and its kanji id column for
        // SrsRepository.
        return "kanjiId";
    }

    @Override
    public String tableName() {
        return "kanji_tracking";
    }

    // ===================== SQL HELPERS =====================

    private String limitClause(int limit) {
        // Zero or a negative limit means no limit: 20 gives " LIMIT 20", and 0 gives "".
        return limit > 0 ? (" LIMIT " + limit) : "";
    }

    private Cursor queryFirst(String sql) {
        // No arguments are bound, so every value must already be written into the SQL text.
        Cursor c = database.rawQuery(sql, null);
        if (c != null) c.moveToFirst();
        return c;
    }

    /**
     * buildJoin(2, true, false) gives "FROM kanji k LEFT JOIN (SELECT * FROM kanji_tracking WHERE
     * competence = 2) t ON k._id = t.kanjiId ". The competence test sits inside the subquery
     * rather than in WHERE, so a left join still keeps kanji that have no row for that competence,
     * with every t column null.
     */
    public final String buildJoin(int competence, boolean leftJoin, boolean onlyState1) {
        String join = leftJoin ? " LEFT JOIN " : " INNER JOIN ";
        String where = "competence = " + competence;
        if (onlyState1) where += " AND etat = 1";

        return "FROM kanji k" + join + "(SELECT * FROM kanji_tracking WHERE " + where + ") t ON k._id = t.kanjiId ";
    }

    // ===================== PUBLIC API =====================

    public void reload() {
        // Only closes, through the inherited close; nothing is reopened here.
        close();
    }

    public Cursor getTracking(long kanjiId, int competence) {
        return queryByElementId(kanjiId, competence);
    }

    // --------- Review listings ---------

    public Cursor getKanjisByIds(int competence, ArrayList ids, int max) {
        // A MatrixCursor with no columns and no rows serves as the empty result, so callers get a
        // count of 0 without a query.
        if (ids == null || ids.isEmpty())
            return new MatrixCursor(new String[0]);

        // TextUtils.join writes each id's toString, so the ids go into the SQL as plain numbers.
        String list = TextUtils.join(",", ids);
        String limit = limitClause(max);

        // Every getKanjis* join method uses this same column list: the kanji columns under their
        // own names, then the tracking columns, which are null for kanji that have no matching row
        // under a left join.
        String BASE_SELECT_SIMPLE = "SELECT k._id AS _id, k.unicode_hex AS unicode_hex, k.kanji AS kanji, k.strokes AS strokes, " + "k.bushu AS bushu, k.radicals AS radicals, k.radstropos AS radstropos, k.frequency AS frequency, " + "k.grade AS grade, k.JLPT AS JLPT, k.kanken AS kanken, k.skip AS skip, k.variant AS variant, k.jin AS jin, " + "k.hyo AS hyo, k.zhsim AS zhsim, k.zhtrad AS zhtrad, k.pinyin AS pinyin, k.hangul AS hangul, " + "k.hangul_roman AS hangul_roman, k.vietnamese AS vietnamese, k.translation_fr AS translation_fr, " + "k.translation_en AS translation_en, k.right AS right, k.wrong AS wrong, k.favorite AS favorite, " + "k.drawing AS drawing, k.H AS H, k.N AS N, k.V AS V, k.E AS E, k.K AS K, k.L AS L, k.O AS O, " + "k.DB AS DB, k.DC AS DC, k.DF AS DF, k.DG AS DG, k.DH AS DH, k.DJ AS DJ, k.DK AS DK, k.DM AS DM, k.DON AS DON, " + "k.DR AS DR, k.DS AS DS, k.DT AS DT, k.HWA AS HWA, k.HWB AS HWB, " + "t.competence AS competence, t.repetitions AS repetitions, t.facteur_facilite AS facteur_facilite, " + "t.qualite_reponse AS qualite_reponse, t.total_justes AS total_justes, t.total_faux AS total_faux, " + "t.pourcentage_justes AS pourcentage_justes, t.intervalle AS intervalle, t.derniere_repetition AS derniere_repetition ";

        // Includes kanji with no tracking (intervalle IS NULL) and tracked ones with etat=3
        String sql = BASE_SELECT_SIMPLE + buildJoin(competence, true, false) + "WHERE k._id IN (" + list + ") " + "AND (t.intervalle IS NULL OR t.etat = 3) " + "ORDER BY k.strokes" + limit + ";";

        // Sorted by stroke count, fewest first, and cut to max when max is positive.
        return queryFirst(sql);
    }

    public Cursor getKanjisDueBetween4And10(int competence, ArrayList ids, int max) {
        if (ids == null || ids.isEmpty()) return new MatrixCursor(new String[0]);

        String list = TextUtils.join(",", ids);
        String limit = limitClause(max);

        String BASE_SELECT_SIMPLE = "SELECT k._id AS _id, k.unicode_hex AS unicode_hex, k.kanji AS kanji, k.strokes AS strokes, " + "k.bushu AS bushu, k.radicals AS radicals, k.radstropos AS radstropos, k.frequency AS frequency, " + "k.grade AS grade, k.JLPT AS JLPT, k.kanken AS kanken, k.skip AS skip, k.variant AS variant, k.jin AS jin, " + "k.hyo AS hyo, k.zhsim AS zhsim, k.zhtrad AS zhtrad, k.pinyin AS pinyin, k.hangul AS hangul, " + "k.hangul_roman AS hangul_roman, k.vietnamese AS vietnamese, k.translation_fr AS translation_fr, " + "k.translation_en AS translation_en, k.right AS right, k.wrong AS wrong, k.favorite AS favorite, " + "k.drawing AS drawing, k.H AS H, k.N AS N, k.V AS V, k.E AS E, k.K AS K, k.L AS L, k.O AS O, " + "k.DB AS DB, k.DC AS DC, k.DF AS DF, k.DG AS DG, k.DH AS DH, k.DJ AS DJ, k.DK AS DK, k.DM AS DM, k.DON AS DON, " + "k.DR AS DR, k.DS AS DS, k.DT AS DT, k.HWA AS HWA, k.HWB AS HWB, " + "t.competence AS competence, t.repetitions AS repetitions, t.facteur_facilite AS facteur_facilite, " + "t.qualite_reponse AS qualite_reponse, t.total_justes AS total_justes, t.total_faux AS total_faux, " + "t.pourcentage_justes AS pourcentage_justes, t.intervalle AS intervalle, t.derniere_repetition AS derniere_repetition ";

        // The inner join with etat 1 drops untracked kanji. BETWEEN is inclusive, so due-day
        // values of 4 and 10 both match, and rows with repetitions of 0 are left out.
        String sql = BASE_SELECT_SIMPLE + buildJoin(competence, false, true) + "WHERE (" + DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis()) + ") BETWEEN 4 AND 10 " + "AND t.competence = " + competence + " " + "AND t.repetitions > 0 " +
                "AND t.kanjiId IN(" + list + ") " + "ORDER BY k.strokes" + limit + ";";

        return queryFirst(sql);
    }

    public Cursor getKanjisDueWithin3(int competence, ArrayList ids, int max) {
        if (ids == null || ids.isEmpty()) return new MatrixCursor(new String[0]);

        String list = TextUtils.join(",", ids);
        String limit = limitClause(max);

        String BASE_SELECT_SIMPLE = "SELECT k._id AS _id, k.unicode_hex AS unicode_hex, k.kanji AS kanji, k.strokes AS strokes, " + "k.bushu AS bushu, k.radicals AS radicals, k.radstropos AS radstropos, k.frequency AS frequency, " + "k.grade AS grade, k.JLPT AS JLPT, k.kanken AS kanken, k.skip AS skip, k.variant AS variant, k.jin AS jin, " + "k.hyo AS hyo, k.zhsim AS zhsim, k.zhtrad AS zhtrad, k.pinyin AS pinyin, k.hangul AS hangul, " + "k.hangul_roman AS hangul_roman, k.vietnamese AS vietnamese, k.translation_fr AS translation_fr, " + "k.translation_en AS translation_en, k.right AS right, k.wrong AS wrong, k.favorite AS favorite, " + "k.drawing AS drawing, k.H AS H, k.N AS N, k.V AS V, k.E AS E, k.K AS K, k.L AS L, k.O AS O, " + "k.DB AS DB, k.DC AS DC, k.DF AS DF, k.DG AS DG, k.DH AS DH, k.DJ AS DJ, k.DK AS DK, k.DM AS DM, k.DON AS DON, " + "k.DR AS DR, k.DS AS DS, k.DT AS DT, k.HWA AS HWA, k.HWB AS HWB, " + "t.competence AS competence, t.repetitions AS repetitions, t.facteur_facilite AS facteur_facilite, " + "t.qualite_reponse AS qualite_reponse, t.total_justes AS total_justes, t.total_faux AS total_faux, " + "t.pourcentage_justes AS pourcentage_justes, t.intervalle AS intervalle, t.derniere_repetition AS derniere_repetition ";

        // Only due-day values of 1, 2 and 3 match, so a value of 0 or below, or a fraction, does
        // not; unlike the 4-to-10 query, there is no repetitions test.
        String sql = BASE_SELECT_SIMPLE + buildJoin(competence, false, true) + "WHERE (" + DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis()) + ") IN (1,2,3) " +
                "AND t.competence = " + competence + " " + "AND t.kanjiId IN (" + list + ") " + "ORDER BY k.strokes" + limit + ";";

        return queryFirst(sql);
    }

    public Cursor getKanjisDueAfter10(int competence, ArrayList ids, int max) {
        if (ids == null || ids.isEmpty()) return new MatrixCursor(new String[0]);

        String list = TextUtils.join(",", ids);
        String limit = limitClause(max);

        String BASE_SELECT_SIMPLE = "SELECT k._id AS _id, k.unicode_hex AS unicode_hex, k.kanji AS kanji, k.strokes AS strokes, " + "k.bushu AS bushu, k.radicals AS radicals, k.radstropos AS radstropos, k.frequency AS frequency, " + "k.grade AS grade, k.JLPT AS JLPT, k.kanken AS kanken, k.skip AS skip, k.variant AS variant, k.jin AS jin, " + "k.hyo AS hyo, k.zhsim AS zhsim, k.zhtrad AS zhtrad, k.pinyin AS pinyin, k.hangul AS hangul, " + "k.hangul_roman AS hangul_roman, k.vietnamese AS vietnamese, k.translation_fr AS translation_fr, " + "k.translation_en AS translation_en, k.right AS right, k.wrong AS wrong, k.favorite AS favorite, " + "k.drawing AS drawing, k.H AS H, k.N AS N, k.V AS V, k.E AS E, k.K AS K, k.L AS L, k.O AS O, " + "k.DB AS DB, k.DC AS DC, k.DF AS DF, k.DG AS DG, k.DH AS DH, k.DJ AS DJ, k.DK AS DK, k.DM AS DM, k.DON AS DON, " + "k.DR AS DR, k.DS AS DS, k.DT AS DT, k.HWA AS HWA, k.HWB AS HWB, " + "t.competence AS competence, t.repetitions AS repetitions, t.facteur_facilite AS facteur_facilite, " + "t.qualite_reponse AS qualite_reponse, t.total_justes AS total_justes, t.total_faux AS total_faux, " + "t.pourcentage_justes AS pourcentage_justes, t.intervalle AS intervalle, t.derniere_repetition AS derniere_repetition ";

        // Only keep rows repeated at least once: repetitions>0.
        String due = DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis());

        // Strictly more than 10 days; a value of exactly 10 belongs to getKanjisDueBetween4And10.
        String sql = BASE_SELECT_SIMPLE + buildJoin(competence, false, true) + "WHERE (" + due + ") > 10 " + "AND t.competence = " + competence + " " + "AND t.repetitions > 0 " + "AND t.kanjiId IN (" + list + ") " + "ORDER BY k.strokes" + limit + ";";

        return queryFirst(sql);
    }

    /**
     * Snapshot for "due now" selection.
     */
    public Cursor getKanjisDueNow(int competence, ArrayList ids, int max) {
        if (ids == null || ids.isEmpty()) return new MatrixCursor(new String[0]);

        // buildDueExpression is the inherited due-now test on next_due_ts at the current time; no
        // repetitions test applies to this query.
        String where = buildDueExpression("t.next_due_ts", System.currentTimeMillis());
        String list = TextUtils.join(",", ids);
        String limit = limitClause(max);

        String BASE_SELECT_SIMPLE = "SELECT k._id AS _id, k.unicode_hex AS unicode_hex, k.kanji AS kanji, k.strokes AS strokes, " + "k.bushu AS bushu, k.radicals AS radicals, k.radstropos AS radstropos, k.frequency AS frequency, " + "k.grade AS grade, k.JLPT AS JLPT, k.kanken AS kanken, k.skip AS skip, k.variant AS variant, k.jin AS jin, " + "k.hyo AS hyo, k.zhsim AS zhsim, k.zhtrad AS zhtrad, k.pinyin AS pinyin, k.hangul AS hangul, " + "k.hangul_roman AS hangul_roman, k.vietnamese AS vietnamese, k.translation_fr AS translation_fr, " + "k.translation_en AS translation_en, k.right AS right, k.wrong AS wrong, k.favorite AS favorite, " + "k.drawing AS drawing, k.H AS H, k.N AS N, k.V AS V, k.E AS E, k.K AS K, k.L AS L, k.O AS O, " + "k.DB AS DB, k.DC AS DC, k.DF AS DF, k.DG AS DG, k.DH AS DH, k.DJ AS DJ, k.DK AS DK, k.DM AS DM, k.DON AS DON, " + "k.DR AS DR, k.DS AS DS, k.DT AS DT, k.HWA AS HWA, k.HWB AS HWB, " + "t.competence AS competence, t.repetitions AS repetitions, t.facteur_facilite AS facteur_facilite, " + "t.qualite_reponse AS qualite_reponse, t.total_justes AS total_justes, t.total_faux AS total_faux, " + "t.pourcentage_justes AS pourcentage_justes, t.intervalle AS intervalle, t.derniere_repetition AS derniere_repetition ";

        String sql = BASE_SELECT_SIMPLE + buildJoin(competence, false, true) + "WHERE t.competence = " + competence + " " +
                "AND t.kanjiId IN (" + list + ") " + "AND " + where + " " + "ORDER BY k.strokes" + limit + ";";

        return queryFirst(sql);
    }

    /**
     * Tracking rows never repeated (intervalle = 0, repetitions = 0) whose last
     * repetition date is set and not after today.
     */
    public Cursor getKanjisDueToday(int competence, ArrayList ids, int max) {
        if (ids == null || ids.isEmpty()) return new MatrixCursor(new String[0]);

        String joinedIds = TextUtils.join(",", ids);
        // Today's date in the default time zone as yyyy-MM-dd text, so comparing it with
        // derniere_repetition as strings follows date order when that column uses the same format.
        final String todayDateOnly = (new SimpleDateFormat("yyyy-MM-dd")).format(new Date());

        String selection = "competence= " + competence + " " + "AND kanjiId IN (" + joinedIds + ") " + "AND intervalle = 0 " + "AND repetitions = 0 " + "AND (derniere_repetition > '0000-00-00' AND derniere_repetition <= '" + todayDateOnly + "')";

        // Reads kanji_tracking alone, so the cursor holds tracking columns and no kanji columns.
        // max is passed straight as the limit text instead of through limitClause, and rows are
        // ordered by _id.
        Cursor c = database.query(true, "kanji_tracking", null, selection, null, null, null, "_id", String.valueOf(max));

        if (c != null) c.moveToFirst();
        return c;
    }

    // --------- Id listings by review bucket (rows of kanji_tracking, both skills) ---------

    /**
     * Tracking rows of the given kanji (etat = 1) matching the condition, soonest due first, at
     * most max rows (0 means no limit). The ids are bound as parameters.
     */
    private Cursor queryTrackingIds(String condition, int max, ArrayList ids) {
        if (ids == null || ids.isEmpty()) return new MatrixCursor(new String[0]);
        String due = DueSql.dueDaysSql("intervalle", "next_due_ts", System.currentTimeMillis());
        String[] args = new String[ids.size()];
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            // Each id is bound as a parameter: three ids give "?,?,?" with arguments such as "4",
            // "9" and "12".
            args[i] = String.valueOf(ids.get(i));
            marks.append(i == 0 ? "?" : ",?");
        }
        // The condition text goes in as given, so it must use bare column names, as the mode
        // methods do; the ordering uses the same due-day expression.
        String sql = "SELECT * FROM kanji_tracking WHERE etat = 1 AND kanjiId IN (" + marks + ") AND " + condition
                + " ORDER BY (" + due + ")" + limitClause(max) + ";";
        Cursor c = database.rawQuery(sql, args);
        if (c != null) c.moveToFirst();
        return c;
    }

    /** Mode 1: rows due now. */
    public Cursor queryIdsForMode1(int max, ArrayList ids) {
        // The same due-now test as getKanjisDueNow, applied to raw tracking rows.
        return queryTrackingIds(buildDueExpression("next_due_ts", System.currentTimeMillis()), max, ids);
    }

    /** Mode 2: rows due within 3 days (the red share of computeSrsCounts). */
    public Cursor queryIdsForMode2(int max, ArrayList ids) {
        String due = DueSql.dueDaysSql("intervalle", "next_due_ts", System.currentTimeMillis());
        // Takes everything up to 3 days, including overdue rows with 0 or negative values, unlike
        // the 1, 2 or 3 of getKanjisDueWithin3.
        return queryTrackingIds("(" + due + ") <= 3", max, ids);
    }

    /** Mode 3: rows due in 4 to 10 days (the orange share). */
    public Cursor queryIdsForMode3(int max, ArrayList ids) {
        String due = DueSql.dueDaysSql("intervalle", "next_due_ts", System.currentTimeMillis());
        // Above 3 and at most 10, so a value of 3 falls to mode 2 and a value of 10 to mode 3;
        // modes 2, 3 and 4 together take every row whose due-day value is not null, each exactly
        // once.
        return queryTrackingIds("(" + due + ") > 3 AND (" + due + ") <= 10", max, ids);
    }

    /** Mode 4: rows due in more than 10 days (the green share). */
    public Cursor queryIdsForMode4(int max, ArrayList ids) {
        String due = DueSql.dueDaysSql("intervalle", "next_due_ts", System.currentTimeMillis());
        // Above 10 only; a value of exactly 10 stays in mode 3.
        return queryTrackingIds("(" + due + ") > 10", max, ids);
    }

    public KanjiTrackingQuery withDatabase() {
        // Sets the inherited database field that every query here reads, and returns this so calls
        // can be chained.
        database = openDatabase();
        return this;
    }
}
