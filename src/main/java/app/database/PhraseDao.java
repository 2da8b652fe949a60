/*
 * Reads phrases and manages the personal list stored in phrases_favorites, using a connection that
 * open() takes from the shared DatabaseHelper. The interface language from AppPreferences decides
 * which meaning and theme columns are searched and sorted. Lists of ids become IN clauses, and
 * lists over 900 ids are queried in batches whose cursors are merged. getDuePhrases reads due ids
 * from the tracking database and passes them to getPhrasesByIds. reset() opens the connection,
 * blanks the translated columns and closes it again.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.util.ArrayList;
import java.util.List;

import app.prefs.AppPreferences;
import app.reset.Resettable;
import srs.PhraseTracking;

public class PhraseDao implements Resettable {

    public final Context context;
    public SQLiteDatabase database;

    public PhraseDao(Context context) {
        this.context = context;
    }

    /**
     * For a count of 3 the array has 5 characters, with '?' at the even indexes and ',' between
     * them, giving "?,?,?". count must be at least 1, because the array length would otherwise be
     * negative.
     */
    public static String buildPlaceholders(int count) {
        char[] array = new char[count * 2 - 1];
        for (int i = 0; i < array.length; i += 2) {
            array[i] = '?';
            // add commas if not on last
            if (i + 1 < array.length) {
                array[i + 1] = ',';
            }
        }
        return new String(array);
    }

    @Override
    public void reset() {
        open();
        database.execSQL("UPDATE phrases SET meaning_trad = ''");
        database.execSQL("UPDATE phrases SET comment_trad = ''");
        resetHelper();
    }

    public void resetHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    /**
     * Unlike the other queries, this cursor is not moved to its first row; a null orderBy falls
     * back to _id.
     */
    public final Cursor queryNone(String orderBy) {
        Cursor rs = database.query(
                false, "phrases", null, "1=0",
                null, null, null,
                (orderBy == null) ? "_id" : orderBy,
                null
        );
        return rs;
    }

    public Cursor getAllPhrases() {
        Cursor rs = database.query("phrases", null, null, null, null, null, "_id");
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getPhrasesByGrammar(long refgram, int limit) {
        // For premium users the where clause below is replaced by one without the source filter,
        // so reading texts are included too.
        boolean includeReadingTexts = JaSenseiApplication.isPremium(context);
        String where = "source NOT IN ('texte_lecture') AND (";
        where += "ref_gram LIKE \"%g-" + refgram + "\" OR ref_gram LIKE \"%g-" + refgram + "|%\" )";
        if (includeReadingTexts) {
            where = "(ref_gram LIKE \"%g-" + refgram + "\" OR "
                      + "ref_gram LIKE \"%g-" + refgram + "|%\" )";
        }

        String query_limit = String.valueOf(limit);
        // A limit of 0 or below is passed as null, which means no limit.
        if (limit < 1) {
            query_limit = null;
        }
        Cursor rs = database.query(true, "phrases", null, where, null, null, null, null, query_limit);
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getPhraseById(long rowId) {
        // Adds a computed favorite column that is 1 when the id is in phrases_favorites and 0
        // otherwise.
        Cursor rs = database.query(true, "phrases", new String[]{"*", "(_id IN (SELECT phrase_id FROM phrases_favorites)) AS favorite"},
                "_id=" + rowId, null, null, null, "_id", null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getPhrasesByIds(ArrayList<Long> phraseIds, String order) {
        // A null order sorts by meaning in the user's language; languages other than fr and en
        // sort by meaning_trad, then meaning_en.
        if (order == null) {
            String language = AppPreferences.getLanguage(context);
            order = (language.equals("fr")) ? "meaning_fr ASC" : ((language.equals("en")) ? "meaning_en ASC" : "meaning_trad ASC, meaning_en ASC");
        }

        if (phraseIds == null || phraseIds.isEmpty()) {
            return queryNone(order);
        }

        // 900 ids or fewer are inlined into one query. Larger lists go to batches that are merged
        // afterwards, so the order then holds only within each batch.
        if (phraseIds.size() > 900) { // max sqlite placeholders limit
            return getPhrasesInBatches(phraseIds, order);
        } else {
            String _ids_str = "(" + TextUtils.join(",", phraseIds) + ")";
            Cursor rs = database.query(
                    false, "phrases", null, "_id IN " + _ids_str,
                    null, null, null, order, null
            );
            if (rs != null) {
                rs.moveToFirst();
            } else {
                // A null result from the query is replaced by an empty cursor, so callers always
                // get a cursor back.
                rs = queryNone(order);
            }
            return rs;
        }
    }

    public Cursor getPhrasesWithTracking(ArrayList<Long> phraseIds, int competence, String intervalDirection) {
        // guard early
        if (phraseIds == null || phraseIds.isEmpty()) {
            // This empty cursor has no columns at all, unlike the one from queryNone.
            return new MatrixCursor(new String[0]);
        }

        // sanitize direction (only DESC or ASC accepted, defaults to ASC if unknown)
        String dir = "DESC".equalsIgnoreCase(intervalDirection) ? "DESC" : "ASC";

        // language-based tie-breaker after intervalle
        String lang = AppPreferences.getLanguage(context);
        String orderByClause;
        if ("fr".equals(lang)) {
            orderByClause = "ORDER BY t.intervalle " + dir + ", " +
                    "meaning_fr ASC";
        } else if ("en".equals(lang)) {
            orderByClause = "ORDER BY t.intervalle " + dir + ", " +
                    "meaning_en ASC";
        } else {
            orderByClause = "ORDER BY t.intervalle " + dir + ", " +
                    "meaning_trad ASC, " +
                    "meaning_en ASC";
        }

        // build IN(...) + args
        final String inPlaceholders;
        final String[] args;
        // args[0] is bound to the "t.competence = ?" in the JOIN, because that placeholder comes
        // before the IN list; the ids follow it. With 998 ids, 999 values are bound.
        if (phraseIds.size() <= 998) {
            StringBuilder sb = new StringBuilder();
            args = new String[phraseIds.size() + 1];
            for (int i = 0; i < phraseIds.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append('?');
                args[i + 1] = String.valueOf(phraseIds.get(i));
            }
            inPlaceholders = sb.toString();
            args[0] = String.valueOf(competence); // t.competence = ?
        } else {
            // too many ids for placeholders, so they are inlined
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < phraseIds.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append(phraseIds.get(i)); // inline
            }
            inPlaceholders = sb.toString();
            // With more than 998 ids the ids are inlined as numbers, and only competence is left
            // as a bound argument.
            args = new String[] { String.valueOf(competence) }; // still bind t.competence
        }

        // LEFT JOIN keeps rows that have no tracking entry
        String query = ""
                + "SELECT k.* "
                + "FROM phrases k "
                + "LEFT JOIN dorbeno_tracking t "
                + "  ON k._id = t.phraseId "
                + "AND t.competence = ? "
                + "WHERE k._id IN (" + inPlaceholders + ") "
                + orderByClause + ";";

        // The competence test sits in the ON clause rather than in WHERE; a WHERE test on t would
        // drop the untracked phrases whose t columns are NULL.
        Cursor rs = database.rawQuery(query, args);
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor searchPhrases(String searchString) {
        // Double quotes become single quotes before the text is used in the LIKE patterns.
        searchString = searchString.replaceAll("\"", "'");
        String lower = searchString.toLowerCase();
        // Adds a variant whose first letter is capitalized, e.g. "bonjour" becomes "Bonjour",
        // because SQLite's LIKE ignores case only for ASCII letters. searchString must not be
        // empty, or caps[0] is out of bounds.
        char[] caps = searchString.toLowerCase().toCharArray();
        caps[0] = Character.toUpperCase(caps[0]);
        String upper = new String(caps);

        String where = "";
        String _order = "";
        String[] whereArgs;
        if (AppPreferences.getLanguage(context).equals("fr")) {
            where = "source='dorbeno' AND (meaning_fr LIKE ? OR meaning_fr LIKE ? ";
            whereArgs = new String[]{"%" + lower + "%", "%" + upper + "%"};
            _order = "theme_fr, meaning_fr";
        } else if (AppPreferences.getLanguage(context).equals("en")) {
            where = "source='dorbeno' AND (meaning_en LIKE ? OR meaning_en LIKE ? ";
            whereArgs = new String[]{"%" + lower + "%", "%" + upper + "%"};
            _order = "theme_en, meaning_en";
        } else if (AppPreferences.getLanguage(context).equals("de")) {
            // special treatment for sharp s (β) if user searches with english or latin ss
            String lower_beta = lower.replace("β", "ss").replace("ß", "ss");
            String lower_pseudo_beta = lower.replace("ss", "ß");

            where = "source='dorbeno' AND (" +
                    "meaning_trad LIKE ? OR " +
                    "meaning_trad LIKE ? OR " +
                    "meaning_trad LIKE ? OR " +
                    "meaning_trad LIKE ?  OR " +
                    "meaning_en LIKE ? OR " +
                    "meaning_en LIKE ? ";
            whereArgs = new String[]{
                    "%" + lower_beta + "%",
                    "%" + lower_pseudo_beta + "%",
                    "%" + lower + "%",
                    "%" + upper + "%",
                    "%" + lower + "%",
                    "%" + upper + "%"
            };
            _order = "theme_trad, theme_en, meaning_trad ASC, meaning_en ASC";
        } else {
            where = "source='dorbeno' AND (" +
                    "meaning_trad LIKE ? OR " +
                    "meaning_trad LIKE ?  OR " +
                    "meaning_en LIKE ? OR " +
                    "meaning_en LIKE ? ";
            whereArgs = new String[]{
                    "%" + lower + "%",
                    "%" + upper + "%",
                    "%" + lower + "%",
                    "%" + upper + "%"
            };
            _order = "theme_trad, theme_en, meaning_trad ASC, meaning_en ASC";
        }
        where += ")";

        // Only rows from that one source are searched, and distinct drops duplicate rows.
        Cursor rs = database.query(true, "phrases", null, where, whereArgs, null, null, _order, null);
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getPhrasesSorted(ArrayList<Long> phraseIds) {
        if (phraseIds == null || phraseIds.isEmpty()) {
            return new MatrixCursor(new String[]{});
        }

        String _ids_str = TextUtils.join(",", phraseIds);

        String _order = "";
        if (AppPreferences.getLanguage(context).equals("fr")) {
            _order = "meaning_fr ASC";
        } else if (AppPreferences.getLanguage(context).equals("en")) {
            _order = "meaning_en ASC";
        } else {
            _order = "meaning_trad ASC, meaning_en ASC";
        }

        // Uses the same language-based order as getPhrasesByIds, but with distinct, and without
        // its empty-cursor fallback when the query returns null.
        Cursor rs = database.query(true, "phrases", null, "_id IN (" + _ids_str + ")", null, null, null, _order, null);

        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public Cursor getPhrasesInBatches(ArrayList<Long> phraseIds, String order) {
        if (phraseIds == null || phraseIds.isEmpty()) {
            return queryNone(order);
        }

        ArrayList<Cursor> cursors = new ArrayList<>();
        int totalSize = phraseIds.size();
        int maxBatchSize = 900; // to avoid max IN () limits

        // 2000 ids give batches of 900, 900 and 200, so three queries run, each with bound
        // placeholders.
        for (int i = 0; i < totalSize; i += maxBatchSize) {
            int end = Math.min(i + maxBatchSize, totalSize);
            List<Long> batchItems = phraseIds.subList(i, end);

            // build query
            String _ids_str = buildPlaceholders(batchItems.size());
            String selection = "_id IN (" + _ids_str + ")";
            String[] selectionArgs = new String[batchItems.size()];
            for (int j = 0; j < batchItems.size(); j++) {
                selectionArgs[j] = String.valueOf(batchItems.get(j));
            }

            Cursor batchCursor = database.query(false, "phrases", null, selection, selectionArgs,
                    null, null, (order == null) ? "_id" : order, null);

            if (batchCursor != null) {
                cursors.add(batchCursor);
            }
        }

        // combine all batch cursors into one
        if (cursors.isEmpty()) return null;
        // MergeCursor reads the batch cursors one after another; the result is not moved to its
        // first row.
        Cursor result = new MergeCursor(cursors.toArray(new Cursor[0]));
        return result;
    }

    /**
     * Phrases of the user's personal list.
     */
    public Cursor getPersonalPhrases() {
        Cursor rs = database.rawQuery("SELECT phrases.*, 1 AS favorite FROM phrases"
                + " WHERE _id IN (SELECT phrase_id FROM phrases_favorites) ORDER BY _id", null);
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    /**
     * theme is the theme name as getThemes lists it: French for a French interface, else English.
     */
    public Cursor getPhrasesByTheme(String theme) {
        // The column must match the language getThemes uses for the name, and the theme value is
        // bound as an argument.
        String column = AppPreferences.getLanguage(context).equals("fr") ? "theme_fr" : "theme_en";
        Cursor rs = database.rawQuery("SELECT phrases.*, (_id IN (SELECT phrase_id FROM phrases_favorites)) AS favorite"
                + " FROM phrases WHERE source = 'dorbeno' AND " + column + " = ? ORDER BY _id", new String[]{theme});
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    /**
     * The phrases due today in a competence (0 expression, 1 comprehension), as the phrase list
     * selector counts them: the today panel's reviews, test_list -98 and -99.
     */
    public Cursor getDuePhrases(int competence) {
        // Opens the tracking database separately and closes it before the phrases are queried.
        // getPhrasesByIds then sorts the phrases by meaning, not in the order they are due.
        PhrasesTrackingDb tracking = new PhrasesTrackingDb(context).open4();
        Cursor due = tracking.fetchElementsToReviewToday2(competence);
        ArrayList<Long> ids = new ArrayList<>();
        // moveToPosition(-1) puts the cursor before the first row, so moveToNext visits every row
        // starting from the first.
        for (due.moveToPosition(-1); due.moveToNext(); ) {
            ids.add(new PhraseTracking(due).getPhraseId());
        }
        due.close();
        tracking.closeAdapter();
        return getPhrasesByIds(ids, null);
    }

    /**
     * value 1 puts the phrase in the personal list, 0 takes it out.
     */
    public void setFavorite(int value, long phraseId) {
        // Any value other than 1 deletes the phrase from phrases_favorites.
        if (value == 1) {
            database.execSQL("INSERT OR IGNORE INTO phrases_favorites (phrase_id) VALUES (?)", new Object[]{phraseId});
        } else {
            database.execSQL("DELETE FROM phrases_favorites WHERE phrase_id = ?", new Object[]{phraseId});
        }
    }

    /**
     * One row per phrase theme (theme_en, theme_fr, theme_trad), sorted on the name in the user's
     * language, moved to the first row.
     */
    public Cursor fetchThemes() {
        String order = AppPreferences.getLanguage(context).equals("fr") ? "theme_fr" : "theme_en";
        // distinct over the three theme columns gives one row per theme, and rows with an empty
        // theme_en are excluded.
        Cursor rs = database.query(true, "phrases", new String[]{"theme_en", "theme_fr", "theme_trad"},
                "source = 'dorbeno' AND theme_en != ''", null, null, null, order, null);
        if (rs != null) {
            rs.moveToFirst();
        }
        return rs;
    }

    public PhraseDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }
}
