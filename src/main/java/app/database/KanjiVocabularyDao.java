/*
 * Looks up the vocabulary ids linked to a kanji in the kanji_words table, using the database
 * handle that open() obtains from DatabaseHelper and closeDatabase() releases, so open() must come
 * first.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class KanjiVocabularyDao {

    public final Context context;
    public SQLiteDatabase database;

    public KanjiVocabularyDao(Context ctx){
        context = ctx;
    }

    public void closeDatabase() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public ArrayList getVocabularyIds(long kanjiId) {
        // Uses a fixed category cap of 5.
        return queryVocabularyIds(kanjiId, 5);
    }

    /**
     * Returns ids ordered by rank_for_kanji, with _id breaking ties, keeping only rows whose
     * score_category is at most maxCategory. A non-positive kanjiId returns an empty list without
     * querying, and the finally block closes the cursor even when reading throws.
     */
    public ArrayList queryVocabularyIds(long kanjiId, int maxCategory) {
        ArrayList ids = new ArrayList();
        if (kanjiId <= 0) {
            return ids;
        }

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(
                    "SELECT vocabulary_id FROM kanji_words"
                            + " WHERE kanji_id = ? AND score_category <= ?"
                            + " ORDER BY rank_for_kanji ASC, _id ASC",
                    new String[]{String.valueOf(kanjiId), String.valueOf(maxCategory)});
            if (cursor == null || cursor.getCount() == 0) {
                return ids;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ids.add(cursor.getInt(cursor.getColumnIndexOrThrow("vocabulary_id")));
                cursor.moveToNext();
            }
            return ids;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public KanjiVocabularyDao open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }
}
