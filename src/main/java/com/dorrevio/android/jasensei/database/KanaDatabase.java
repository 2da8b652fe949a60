package com.dorrevio.android.jasensei.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import app.database.DatabaseHelper;
import app.database.KanaTrackingDb;
import app.kana.RepetitionCard;

/**
 * Handle on the app database for the kana_new rows: open() takes the shared connection, close()
 * releases it.
 */
public class KanaDatabase {

    public final Context context;
    public SQLiteDatabase database;

    public KanaDatabase(Context context) {
        this.context = context;
    }

    public KanaDatabase open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void close() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * The kana sounds of the old kana screens: each hiragana row of kana_new with the katakana
     * row of its homologue (models.kana.KanaEntry reads the katakana columns).
     */
    static final String KANA_QUERY = "SELECT h.*, COALESCE(k.kana, h.homologue) AS katakana,"
            + " COALESCE(k.drawing, '') AS katakana_drawing,"
            + " COALESCE(k.drawing_secondaires, '') AS katakana_drawing_secondaires"
            + " FROM kana_new h LEFT JOIN kana_new k ON k.famille = ? AND k.kana = h.homologue"
            + " WHERE h.famille = ?";

    final Cursor queryKana(String where, String... values) {
        String[] args = new String[values.length + 2];
        args[0] = "katakana";
        args[1] = "hiragana";
        System.arraycopy(values, 0, args, 2, values.length);
        return database.rawQuery(KANA_QUERY + where + " ORDER BY h._id", args);
    }

    public Cursor fetchAllKana() {
        return queryKana("");
    }

    /** The single kana (no second part). */
    public Cursor fetchBasicKana() {
        return queryKana(" AND h.strokes_secondaires = 0");
    }

    /** Group n (from 1) is the n-th kana row (categorie), in the order of the hiragana ids. */
    public Cursor fetchKanaGroup(int group) {
        return queryKana(" AND h.categorie = (SELECT categorie FROM kana_new WHERE famille = ?"
                + " GROUP BY categorie ORDER BY MIN(_id) LIMIT 1 OFFSET ?)", "hiragana", String.valueOf(group - 1));
    }

    /**
     * The kana of a group of the test setups: -98 and -99, the today panel's reviews, are the kana
     * due in recognition (competence 0) and in writing (competence 1), as the kana list selector
     * counts them, each on its own row (a katakana one read with its hiragana homologue in the
     * katakana columns), so that the test asks it in its own writing and under its own id; any
     * other group is read by fetchKanaGroup.
     */
    public Cursor fetchKanaByGroup(int group) {
        if (group != -98 && group != -99) {
            return fetchKanaGroup(group);
        }
        KanaTrackingDb tracking = new KanaTrackingDb(context).open3();
        Cursor due = tracking.fetchElementsToReviewToday2(group == -98 ? 0 : 1);
        ArrayList<String> ids = new ArrayList<String>();
        for (due.moveToPosition(-1); due.moveToNext(); ) {
            ids.add(String.valueOf(new RepetitionCard(due).getKanaId()));
        }
        due.close();
        tracking.closeAdapter();
        return database.rawQuery(KANA_QUERY.substring(0, KANA_QUERY.indexOf(" FROM"))
                + " FROM kana_new h LEFT JOIN kana_new k ON k.categorie <> h.categorie AND k.kana = h.homologue"
                + " WHERE h._id IN (" + TextUtils.join(",", Collections.nCopies(ids.size(), "?")) + ") ORDER BY h._id",
                ids.toArray(new String[0]));
    }

    /** The user's kana list: the favourite kana. */
    public Cursor fetchKanaList() {
        return queryKana(" AND h.favorite = 1");
    }

    /** The kana of the given id, the cursor on its row. */
    public Cursor fetchKana(long id) {
        Cursor cursor = queryKana(" AND h._id = ?", String.valueOf(id));
        cursor.moveToFirst();
        return cursor;
    }

    /** The kana of the given ids, a katakana id giving the kana of its hiragana row. */
    public Cursor fetchKanaByIds(ArrayList<Long> ids) {
        String[] values = new String[ids.size() * 2];
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            values[i] = String.valueOf(ids.get(i));
            values[ids.size() + i] = values[i];
            marks.append(i == 0 ? "?" : ",?");
        }
        return queryKana(" AND (h._id IN (" + marks + ") OR k._id IN (" + marks + "))", values);
    }

    /** The kana written (in either writing) or romanized as the query. */
    public Cursor searchKana(String query) {
        String value = query == null ? "" : query.trim();
        return queryKana(" AND (h.kana = ? OR h.homologue = ? OR h.romaji = ? OR h.hepburn = ?)", value, value, value, value);
    }

    /** The right and wrong counts of every kana row, the cursor on the first row. */
    public Cursor fetchAllScores() {
        Cursor cursor = database.rawQuery("SELECT _id, right, wrong FROM kana_new ORDER BY _id", null);
        cursor.moveToFirst();
        return cursor;
    }

    public void setFavorite(int favorite, Long id) {
        database.execSQL("UPDATE kana_new SET favorite = ? WHERE _id = ?", new Object[]{favorite, id});
    }

    /** Counts one answer in the kana's right or wrong total. */
    public void addAnswer(long id, boolean correct) {
        database.execSQL(correct ? "UPDATE kana_new SET right = right + 1 WHERE _id = ?"
                : "UPDATE kana_new SET wrong = wrong + 1 WHERE _id = ?", new Object[]{id});
    }
}
