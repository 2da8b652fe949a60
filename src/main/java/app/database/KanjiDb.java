package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.display.UiUtils;
import app.kana.KanaConverter;
import app.prefs.AppPreferences;
import app.reset.Resettable;

import java.util.ArrayList;

/**
 * Kanji lookups and searches. Call open5() before any query, because db stays null until then.
 * resetTranslations opens and closes the database by itself.
 */
public class KanjiDb implements Resettable {
    public final Context context;
    public SQLiteDatabase db;

    public KanjiDb(Context ctx) {
        this.context = ctx;
    }

    /**
     * removes the  translations for kanjis
     */
    @Override
    public void reset() {
        KanjiDb adapter = open5();
        // Sets translation_trad to an empty string for every row, not to NULL. After this, the
        // translation_trad LIKE patterns in search match only when the term itself is empty.
        adapter.db.execSQL("UPDATE kanji SET translation_trad = ''");
        adapter.close();
    }

    /**
     * Adds two arguments because readingMatchClause has two placeholders. Both must be added in
     * this order, next to the clause they belong to.
     */
    public final void addLikeArgs(ArrayList args, String pattern) {
        args.add("%" + pattern + "%");
        args.add("%" + pattern + "%");
    }

    public final String readingMatchClause() {
        // Looks only at reading families 1 and 2. A reading matches on its base alone or on the
        // base joined to its suffix, so a pattern can span both parts.
        return "EXISTS (SELECT 1 FROM kanji_readings kr WHERE kr.kanji_id = kanji._id AND kr.reading_family IN (1,2) AND (kr.reading_base LIKE ? OR (kr.reading_base || kr.reading_suffix) LIKE ?))";
    }

    public void close() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * Fetch all rows from the Kanji table
     *
     * @return
     */
    public Cursor fetchAll() {
        Cursor mCursor = db.rawQuery(SELECT_WITH_READINGS + "ORDER BY _id", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetch one kanji based on its unique id
     *
     * @param rowId
     * @return Cursor positioned to matching kanji, if found
     */
    public Cursor fetchById(long rowId) {
        Cursor mCursor = db.query(true, "kanji", null, "_id=" + rowId, null, null, null, "_id", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetch a set of kanji identified by a set of IDs and sorted by the specified criteria.
     *
     * @param kanjiIds
     * @param order_database
     * @return
     */
    public Cursor fetchByIdsSorted(ArrayList kanjiIds, String order_database) {
        Cursor mCursor;

        // Set proper default for order_database
        if (order_database == null) {
            // Without an order, results are sorted by stroke count.
            order_database = "strokes" + " ASC";
        }

        // If our array of ids is null, we return none
        if ((kanjiIds == null) || (kanjiIds.isEmpty())) {
            // An empty cursor keeps the kanji table's columns, so callers can still look up column
            // indexes.
            mCursor = fetchNone(order_database);
        }
        // If everything's right
        else {
            // Efficiently join all the IDs
            String ids = "(" + android.text.TextUtils.join(",", kanjiIds) + ")";
            mCursor = db.query(false, "kanji", null, "_id IN " + ids, null, null, null, order_database, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        }

        return mCursor;
    }

    /**
     * Return kanji in the provided list (and their status for the selected competence) sorted by due priority then due days.
     */
    public Cursor searchTrackedByIds(ArrayList kanjiIds, int competence, String direction) {
        Cursor mCursor;

        if ((kanjiIds == null) || (kanjiIds.isEmpty())) {
            mCursor = fetchNone("strokes ASC");
        } else {
            String ids = "(" + android.text.TextUtils.join(",", kanjiIds) + ")";
            // Any value other than "DESC", in any case, sorts ascending.
            String order = "DESC".equalsIgnoreCase(direction) ? "DESC" : "ASC";
            String dueDays = DueSql.dueDaysSql("t.intervalle", "t.next_due_ts", System.currentTimeMillis());
            // Priority 0 is due today, 1 is due in 1 to 3 days, 2 is due in 4 to 10 days and 3 is
            // due in more than 10. Rows with no tracking, with etat not 1, or with any other due
            // value get 4. With DESC, these rows come first.
            String duePriority =
                    "CASE " +
                            "WHEN t.kanjiId IS NULL THEN 4 " +
                            "WHEN t.etat IS NULL OR t.etat <> 1 THEN 4 " +
                            "WHEN " + dueDays + " = 0 THEN 0 " +
                            "WHEN " + dueDays + " BETWEEN 1 AND 3 THEN 1 " +
                            "WHEN " + dueDays + " BETWEEN 4 AND 10 THEN 2 " +
                            "WHEN " + dueDays + " > 10 THEN 3 " +
                            "ELSE 4 END";

            String sql =
                    "SELECT k.*" +
                            "FROM kanji k " +
                            "LEFT JOIN (SELECT * FROM kanji_tracking WHERE competence = " + competence + ") t ON k._id = t.kanjiId " +
                            "WHERE k._id IN " + ids + " " +
                            "ORDER BY " + duePriority + " " + order + ", " + dueDays + " " + order + ", strokes ASC;";

            mCursor = db.rawQuery(sql, null);
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        }

        return mCursor;
    }

    /**
     * Fetch kanji based on which kanji is passed
     *
     * @param kanji
     * @return Cursor positioned to matching kanji, if found
     */
    public Cursor fetchByKanji(String kanji) {
        Cursor mCursor = db.query(true, "kanji", null, "kanji = ?", new String[]{String.valueOf(kanji)}, null, null, "_id", null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    public Cursor fetchByCharacters(ArrayList kanjis) {
        // 1. Sanity checks
        if (db == null || !db.isOpen()) {
            throw new IllegalStateException(
                    "KanjiDbAdapter is closed. Call open() before fetchByMultipleKanjis().");
        }
        if (kanjis == null || kanjis.size() == 0) {
            return fetchNone("_id");
        }

        // 2. Deduplicate, keeping the original order
        ArrayList<String> unique = new ArrayList<>();
        // Each element is cast to String, so other types throw ClassCastException. Nulls and empty
        // strings are skipped, and repeated entries keep their first position. For example,
        // ["日","月","日"] becomes ["日","月"].
        for (Object o : kanjis) {
            String c = (String) o;
            if (c != null && c.length() > 0 && !unique.contains(c)) {
                unique.add(c);
            }
        }
        if (unique.size() == 0) {
            return fetchNone("_id");
        }

        // 3. Build "?, ?, …" for filtering
        StringBuilder ph = new StringBuilder();
        for (int i = 0; i < unique.size(); i++) {
            if (i > 0) ph.append(",");
            ph.append("?");
        }

        // 4. Build ORDER BY
        String orderBy = UiUtils.buildCaseOrderStrings(unique, "kanji");

        // 5. Execute query
        Cursor c = db.query(
                true,
                "kanji",
                null,
                "kanji IN (" + ph + ")",
                unique.toArray(new String[0]),
                null,
                null,
                orderBy,
                null);

        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    /**
     * Search the database.
     *
     * @param search
     * @return Cursor positioned to matching kanji, if found
     */
    public Cursor search(String search, Cursor mCursor, String order_database) {
        // Set proper default for order
        if (order_database == null) {
            order_database = "strokes" + " ASC";
        }

        // Escape search
        if (search == null) {
            search = "";
        }
        // Double quotes become single quotes before the terms are split.
        search = search.replaceAll("\"", "'");

        final String lang = AppPreferences.getLanguage(context);
        // Splits on single spaces. Two spaces in a row give an empty term, which the loop
        // skips.
        final String[] terms = search.split(" ");

        final ArrayList translationClauses = new ArrayList();
        final ArrayList kanjiChars = new ArrayList();
        final ArrayList radicalsClauses = new ArrayList();
        final ArrayList kanaClauses = new ArrayList();
        final ArrayList gradeClauses = new ArrayList();
        final ArrayList jlptClauses = new ArrayList();
        final ArrayList grade60Clauses = new ArrayList();
        final ArrayList strokesClauses = new ArrayList();
        final ArrayList searchArgs = new ArrayList();
        // Bound after the translation and kanji arguments, in the order of the WHERE clause
        final ArrayList radicalArgs = new ArrayList();
        final ArrayList kanaArgs = new ArrayList();

        final KanaConverter kc = new KanaConverter();

        for (String term : terms) {
            if (term.isEmpty()) {
                continue;
            }
            // Strokes search
            if (term.matches("^(s|S)\\d{1,2}$")) {
                strokesClauses.add("strokes=" + term.substring(1));
                continue;
            }

            // Grade search, we use 8 to replace 7
            if (term.matches("^(g|G)[1-8]$")) {
                // The pattern allows only digits 1 to 8 here, so g7 and g8 both become grade=8.
                int level = Integer.parseInt(term.substring(1));
                if (level == 7) {
                    level = 8;
                }
                gradeClauses.add("grade=" + level);
                continue;
            }

            // JLPT level
            if (term.matches("^(n|N)[1-5]$")) {
                // For example, "N3" gives JLPT=3.
                jlptClauses.add("JLPT=" + term.substring(1));
                continue;
            }

            // Kanji search
            if (term.matches("^[\u4e00-\u9fbf]+$")) {
                // split("") gives one char per element. detectScript keeps only kanji, and a kanji
                // already collected is not added again.
                String[] innerTerms = term.split("");
                for (String innerTerm : innerTerms) {
                    if (innerTerm.length() > 0) {
                        if (kc.detectScript(innerTerm).equals("kanji")) {
                            if (!kanjiChars.contains(innerTerm)) {
                                kanjiChars.add(innerTerm);
                            }
                        }
                    }
                }
                continue;
            }

            // Radical search
            if (term.matches("^(r|R)[\ud85a\udd51\ud840\udc8a\u2e8c\u2e8d\u2e95\u2e97\u2ea4\u2ea6\u2ea8\u2ecc\u2ecf\u4e00\u4e28\u4e36\u4e3f\u4e59\u4e80\u4e85\u4e8c\u4ea0\u4eba\u4ebb\u513f\u5165\u516b\u5182\u5196\u51ab\u51e0\u51f5\u5200\u5202\u529b\u52f9\u5315\u531a\u5338\u5341\u535c\u5369\u5382\u53b6\u53c8\u53e3\u56d7\u571f\u58eb\u5902\u590a\u5915\u5927\u5973\u5b50\u5b80\u5bf8\u5c0f\u5c22\u5c38\u5c6e\u5c71\u5ddb\u5ddd\u5de5\u5df1\u5dfe\u5e72\u5e7a\u5e7f\u5ef4\u5efe\u5f0b\u5f13\u5f51\u5f61\u5f73\u5fc3\u5fc4\u6208\u6238\u624b\u624c\u652f\u6534\u6535\u6587\u6589\u6597\u65a4\u65b9\u65e1\u65e5\u66f0\u6708\u6728\u6b20\u6b62\u6b6f\u6b79\u6bb3\u6bcb\u6bd4\u6bdb\u6c0f\u6c14\u6c34\u6c35\u6c3a\u706b\u706c\u722a\u7236\u723b\u723f\u7247\u7259\u725b\u72ac\u7384\u7389\u738b\u74dc\u74e6\u7518\u751f\u7528\u7530\u758b\u7592\u7676\u767d\u76ae\u76bf\u76ee\u77db\u77e2\u77f3\u793a\u793b\u79b8\u79be\u7a74\u7acb\u7af9\u7c73\u7cf8\u7f36\u7f51\u7f52\u7f8a\u7fbd\u8001\u8002\u800c\u8012\u8033\u807f\u8089\u81e3\u81ea\u81f3\u81fc\u820c\u821b\u821f\u826e\u8272\u8278\u8279\u864d\u866b\u8840\u884c\u8863\u8864\u897e\u897f\u898b\u89d2\u8a00\u8c37\u8c46\u8c55\u8c78\u8c9d\u8d64\u8d70\u8db3\u8eab\u8eca\u8f9b\u8fb0\u8fb6\u9091\u9149\u91c6\u91cc\u91d1\u9577\u9580\u961c\u961d\u96b6\u96b9\u96e8\u9752\u975e\u9762\u9769\u97cb\u97ed\u97f3\u9801\u98a8\u98db\u98df\u98e0\u9996\u9999\u99ac\u9aa8\u9ad8\u9adf\u9b25\u9b2f\u9b32\u9b3c\u9b5a\u9ce5\u9e75\u9e7f\u9ea5\u9ea6\u9ebb\u9ec3\u9ec4\u9ecd\u9ed1\u9ed2\u9ef9\u9efd\u9f0e\u9f13\u9f20\u9f21\u9f3b\u9f4a\u9f52\u9f8d\u9f9c\u9fa0]+$")) {
                // Retrieve radicals, one clause per radical
                String subterm = term.substring(1);
                // Each radical gets its own clause. The clauses are later joined with AND, so
                // every listed radical must appear in the kanji's radicals.
                String[] radicals = subterm.split("");
                for (String radical : radicals) {
                    if (radical.length() > 0) {
                        radicalsClauses.add("radicals LIKE ?");
                        radicalArgs.add("%" + radical + "%");
                    }
                }
                continue;
            }

            // Kana search
            if (term.matches("^[\u3040-\u30ff]+$")) {
                // Katakana is converted to hiragana first, so both scripts match the same
                // readings.
                String kt = kc.toHiragana(term);
                kanaClauses.add(readingMatchClause());
                addLikeArgs(kanaArgs, kt);
                continue;
            }

            // Keyword search, depending on the lang
            String beta2ss = term.replace("\u03B2", "ss").replace("\u00DF", "ss"); // U+03B2 GREEK SMALL LETTER BETA, U+00DF LATIN SMALL LETTER SHARP S
            String ss2sz = term.replace("ss", "\u00DF");
            String searchClause;
            if (lang.equals("en")) {
                // English
                searchClause = "translation_en LIKE ?";
                searchArgs.add("%" + term + "%");
            } else if (lang.equals("fr")) {
                // French
                searchClause = "translation_fr LIKE ? OR translation_en LIKE ?";
                searchArgs.add("%" + term + "%");
                searchArgs.add("%" + term + "%");
            } else if (lang.equals("de")) {
                // German: also match sharp s variants and English
                searchClause = "translation_trad LIKE ? OR translation_trad LIKE ? OR translation_trad LIKE ? OR translation_en LIKE ?";
                searchArgs.add("%" + beta2ss + "%");
                searchArgs.add("%" + ss2sz + "%");
                searchArgs.add("%" + term + "%");
                searchArgs.add("%" + term + "%");
            } else {
                // Other languages: translated and English text
                searchClause = "translation_trad LIKE ? OR translation_en LIKE ?";
                searchArgs.add("%" + term + "%");
                searchArgs.add("%" + term + "%");
            }

            // Add reading matches when the term converts to hiragana
            String kt = kc.toHiragana(term);
            // Added only when the converted term is entirely hiragana. The reading arguments
            // follow the translation arguments in the same list.
            if (kc.classifyMix(kt).equals("hiragana")) {
                searchClause = "(" + searchClause + ") OR " + readingMatchClause();
                addLikeArgs(searchArgs, kt);
            }
            translationClauses.add("(" + searchClause + ")");
        }

        // Combine the where clause
        final ArrayList sqlArr = new ArrayList();

        // Use strokes
        if (strokesClauses.size() > 0) {
            // Terms of one kind are ORed together, and different kinds are ANDed. For example, "g1
            // g2 n5" means (grade 1 or grade 2) and JLPT 5.
            sqlArr.add("(" + android.text.TextUtils.join(" OR ", strokesClauses) + ")");
        }
        // Use grades - OR
        if (gradeClauses.size() > 0) {
            sqlArr.add("(" + android.text.TextUtils.join(" OR ", gradeClauses) + ")");
        }
        // Use JLPT levels - OR
        if (jlptClauses.size() > 0) {
            sqlArr.add("(" + android.text.TextUtils.join(" OR ", jlptClauses) + ")");
        }

        // Use translation clause
        if (translationClauses.size() > 0) {
            // The translation arguments are already at the front of searchArgs. The kanji, radical
            // and kana arguments are appended below in the same order as their clauses, so adding
            // clauses in a different order would shift the bindings.
            sqlArr.add("(" + android.text.TextUtils.join(" OR ", translationClauses) + ")");
        }
        // Use kanji clause - IN
        if (kanjiChars.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("kanji").append(" IN (");
            for (int i = 0; i < kanjiChars.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("?");

                searchArgs.add((String) kanjiChars.get(i));
            }
            sb.append(")");
            sqlArr.add("(" + sb.toString() + ")");
        }
        // Use radicals clauses - AND
        if (radicalsClauses.size() > 0) {
            sqlArr.add("(" + android.text.TextUtils.join(" AND ", radicalsClauses) + ")");
            searchArgs.addAll(radicalArgs);
        }
        // Use kana clauses - OR
        if (kanaClauses.size() > 0) {
            sqlArr.add("(" + android.text.TextUtils.join(" OR ", kanaClauses) + ")");
            searchArgs.addAll(kanaArgs);
        }

        // Join all search terms
        search = android.text.TextUtils.join(" AND ", sqlArr);
        if (search == null || search.trim().isEmpty()) {
            // When no term gives a clause, the result is empty instead of the whole table.
            search = "1=0";
        }
        // Stroke, grade and JLPT clauses have no placeholders, so a search made only of those
        // passes null.
        String[] whereArgs = searchArgs.isEmpty() ? null : (String[]) searchArgs.toArray(new String[0]);
        // Results are capped at 1000 rows.
        String limit = "1000";
        mCursor = db.query(true, "kanji", null, search, whereArgs, null, null, order_database, limit);

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetches none
     *
     * @param order_database
     * @return
     */
    public final Cursor fetchNone(String order_database) {
        // This condition is always false, so the query returns zero rows with the kanji table's
        // columns.
        String sqlWhere = " 0=1 ";
        final Cursor mCursor = db.query(false, "kanji", null, sqlWhere, null, null, null, order_database, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetch all radicals for a specific kanji
     *
     * @param kanjiId
     * @return Cursor
     */
    public Cursor fetchRadicals(long kanjiId, Cursor mCursor) {
        String query =
                "SELECT r.*, rk.strokes AS radicalStrokePositionsInKanji" +
                        " FROM radicals AS r, radicals_kanji AS rk" +
                        " WHERE rk.k_id = " + kanjiId + " AND rk.r_id = r._id" +
                        " ORDER BY rk.ordre";
        // Radicals come in rk.ordre order. The position data from radicals_kanji is exposed as
        // radicalStrokePositionsInKanji.
        mCursor = db.rawQuery(query, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetch a specific set a kanji based on an SQL WHERE string
     *
     * @param where
     * @param order
     * @return Cursor
     */
    public Cursor fetchWhere(String where, String order, Cursor mCursor) {
        // The WHERE text is used as given with no arguments, so callers must build it complete.
        mCursor = db.query(true, "kanji", null, where, null, null, null, order, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Fetch a specific set a kanji based on an SQL WHERE string and get the corresponding LIMIT clause
     *
     * @param where
     * @param order
     * @param limit
     * @return Cursor
     */
    public Cursor fetchWhereLimited(String where, String order, String limit, Cursor mCursor) {
        mCursor = db.query(true, "kanji", null, where, null, null, null, order, limit);
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Update favorite (add or remove)
     *
     * @param favorite
     * @param rowId
     */
    public void updateFavorite(int favorite, Long rowId) {
        // A null rowId becomes "_id = null", which matches no row, so nothing is updated.
        String sqlQuery =
                "UPDATE kanji " +
                        "SET favorite = " + favorite + " " +
                        "WHERE _id = " + rowId;
        db.execSQL(sqlQuery);
    }

    /**
     * The kanji columns plus the on readings (family 0) and kun readings (family 1) of each
     * kanji, '|'-separated, as onyomi and kunyomi.
     */
    private static final String SELECT_WITH_READINGS = "SELECT kanji.*, "
            + "(SELECT group_concat(r.reading_base || r.reading_suffix, '|') FROM kanji_readings r WHERE r.kanji_id = kanji._id AND r.reading_family = 0) AS onyomi, "
            + "(SELECT group_concat(r.reading_base || r.reading_suffix, '|') FROM kanji_readings r WHERE r.kanji_id = kanji._id AND r.reading_family = 1) AS kunyomi "
            + "FROM kanji ";

    /**
     * Kanji of no jouyou grade (grade 0), by id, with their readings.
     */
    public Cursor fetchUngradedKanji() {
        Cursor mCursor = db.rawQuery(SELECT_WITH_READINGS + "WHERE grade = ? ORDER BY _id", new String[]{"0"});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * One learning group of 20 kanji, by id, with their readings. Positions 1 to 6 are the grades
     * 1 to 6, each cut into groups; positions 7 to 11 are the secondary school kanji (grade 8),
     * ten groups a position.
     */
    public Cursor fetchKanjiByGroup(int jouyou, int group) {
        int grade = jouyou <= 6 ? jouyou : 8;
        int groupIndex = jouyou <= 6 ? group - 1 : (jouyou - 7) * 10 + group - 1;
        Cursor mCursor = db.rawQuery(SELECT_WITH_READINGS + "WHERE grade = ? ORDER BY _id LIMIT ?, 20",
                new String[]{String.valueOf(grade), String.valueOf(Math.max(0, groupIndex) * 20)});
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Right and wrong answer counts of every kanji, by id.
     */
    public Cursor fetchStats() {
        Cursor mCursor = db.query("kanji", new String[]{"_id", "right", "wrong"}, null, null, null, null, "_id");
        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        return mCursor;
    }

    /**
     * Counts one more right (or wrong) answer for the kanji.
     */
    public void addAnswer(long kanjiId, boolean right) {
        String column = right ? "right" : "wrong";
        db.execSQL("UPDATE kanji SET " + column + " = " + column + " + 1 WHERE _id = ?", new Object[]{kanjiId});
    }

    public KanjiDb open5() {
        // Shares the helper's database with the other adapters. close() releases it through the
        // same helper.
        db = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

}
