/*
 * Reads kana rows from the kana_new table and clears their translation columns on reset. Every
 * query uses the database field, which open() fills from the shared DatabaseHelper, so open() must
 * run before any query; resetHelper() hands the connection back through the same helper. Each
 * query method returns its cursor already moved to the first row. Methods that receive an empty or
 * null id list return an empty cursor from queryNone() instead of building an empty IN clause.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;

import app.reset.Resettable;

public class KanaDao implements Resettable {

    /**
     * Kept so that open() and resetHelper() can reach the DatabaseHelper singleton.
     */
    public final Context context;
    /**
     * Null until open() runs; it holds the helper's shared connection, not one created by this
     * object.
     */
    public SQLiteDatabase database;

    public KanaDao(Context context) {
        this.context = context;
    }

    @Override
    public void reset() {
        open();
        // Blanks the two translated columns on every row of the table; the other columns are left
        // as they are.
        database.execSQL("UPDATE kana_new SET prononciation_trad = ''");
        database.execSQL("UPDATE kana_new SET commentaire_trad = ''");
        // Pairs with the open() call at the top of reset(), so the method opens and closes the
        // connection in one call.
        resetHelper();
    }

    public void resetHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public Cursor getKanaById(long id) {
        // The long id is concatenated as a number, so nothing needs quoting; if no row matches,
        // moveToFirst returns false and the cursor stays empty.
        Cursor rs = database.query(true, "kana_new", null, "_id=" + id, null, null, null, "_id", null);
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getKanasByIds(ArrayList<Long> kanaIds, String order) {
        // An empty list would give "IN ()", so an always-false query returns an empty cursor that
        // still has kana_new's columns.
        if (kanaIds == null || kanaIds.isEmpty()) {
            return queryNone(order, null);
        }

        // TextUtils.join turns [3, 7, 12] into "3,7,12", so the condition becomes "_id IN
        // (3,7,12)".
        String _ids_str = TextUtils.join(",", kanaIds);
        Cursor rs = database.query(false, "kana_new", null, "_id IN (" + _ids_str + ")", null, null, null, order, null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getKanasWithCompetence(ArrayList<Long> kanaIds, int competence, String order) {
        if (kanaIds == null || kanaIds.isEmpty()) {
            return queryNone("_id ASC", null);
        }

        // Builds the same list by hand with the parentheses included, e.g. [4, 9] gives "(4,9)".
        String _ids_str = "(";
        for (int i = 0; i < kanaIds.size(); i++) {
            _ids_str += kanaIds.get(i);
            if (i < kanaIds.size() - 1) _ids_str += ",";
        }
        _ids_str += ")";

        // The LEFT JOIN keeps kana that have no tracking row for this competence, and their
        // t.intervalle is NULL; SQLite sorts NULL first in ASC and last in DESC, and _id breaks
        // ties. order is pasted right after the column name, so it must be ASC or DESC.
        String query =
            "SELECT k.*" +
            "FROM kana_new k " +
            "LEFT JOIN (" +
                "SELECT * FROM kana_tracking WHERE competence = " + competence +
            ") t ON k._id = t.kanaId " +
            "WHERE k._id IN " + _ids_str + " " +
            "ORDER BY t.intervalle " + order + ", _id ASC;";

        Cursor rs = database.rawQuery(query, null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getKanaByKana(String kana) {
        String where = "kana = ?";
        Cursor rs = database.query(true, "kana_new", null, where, new String[]{kana}, null, null, "_id", null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getKanasByKanaList(ArrayList<String> kanas) {
        // An empty list becomes a single empty-string argument, so the placeholder builder always
        // gets a count of at least 1.
        String[] kanaArgs = kanas.isEmpty() ? new String[]{""} : kanas.toArray(new String[0]);
        // For three kana this gives "?,?,?", and each kana is bound as its own argument.
        String kanasStr = PhraseDao.buildPlaceholders(kanaArgs.length);
        Cursor rs = database.query(true, "kana_new", null, "kana IN (" + kanasStr + ")", kanaArgs, null, null, null, null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getKanasByFamily(String famille) {
        String where = "famille = ?";
        Cursor rs = database.query(true, "kana_new", null, where, new String[]{famille}, null, null, "_id", null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    /**
     * 0=1 matches no row, but the cursor still carries the table's columns; order and limit are
     * passed through, and a null limit means none.
     */
    public final Cursor queryNone(String order, String limit) {
        Cursor rs = database.query(false, "kana_new", null, "0=1", null, null, null, order, limit);
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor queryKanasWhere(String where, String order, Cursor rs_) {
        // where goes into the query as it is, with no bound arguments, so any literals in it must
        // already be quoted.
        Cursor rs = database.query(true, "kana_new", null, where, null, null, null, order, null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor queryKanasWhereLimit(String where, String order, String limit, Cursor rs_) {
        // Same as queryKanasWhere, with limit as SQLite LIMIT text such as "10"; null means no
        // limit.
        Cursor rs = database.query(true, "kana_new", null, where, null, null, null, order, limit);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public KanaDao open() {
        // Returns this so a caller can chain new KanaDao(context).open() and then query.
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }
}
