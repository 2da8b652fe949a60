/*
 * Loads example words from kanji_reading_examples, selected either by reading ids or by vocabulary
 * ids, and wraps each row in a VocabMatch. It also counts the distinct words per reading. joinIds
 * turns the id list into an SQL IN list. If no usable id remains, every method returns an empty
 * list or map and never queries the database. open() must be called first to fill the database
 * field. Every cursor is closed in a finally block, even if building a VocabMatch throws.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.kanji2.VocabMatch;

import java.util.ArrayList;
import java.util.HashMap;

public class ReadingExampleDao
{
    public final Context context;
    public SQLiteDatabase database;

    public ReadingExampleDao(Context context)
    {
        this.context = context;
    }

    public ReadingExampleDao open()
    {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void close()
    {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public ArrayList getExamplesByReadingIds(ArrayList readingIds)
    {
        ArrayList examples = new ArrayList();
        String joinedIds = this.joinIds(readingIds);

        // An empty joined string means no positive ids were left, and an empty IN () list would be
        // rejected by the query anyway.
        if (joinedIds.length() == 0)
        {
            return examples;
        }

        String sql =
            "SELECT * FROM kanji_reading_examples " +
            "WHERE reading_id IN (" + joinedIds + ") " +
            "ORDER BY _id ASC";

        Cursor cursor = null;

        try
        {
            cursor = database.rawQuery(sql, null);

            // The getCount check skips the loop on an empty result; the rows then come out in _id
            // order.
            if (cursor != null && cursor.getCount() != 0)
            {
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    examples.add(new VocabMatch(cursor));
                    cursor.moveToNext();
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return examples;
    }

    public ArrayList getExamplesByVocabularyIds(ArrayList vocabularyIds)
    {
        ArrayList examples = new ArrayList();
        String joinedIds = this.joinIds(vocabularyIds);

        if (joinedIds.length() == 0)
        {
            return examples;
        }

        String sql =
            "SELECT * FROM kanji_reading_examples " +
            "WHERE vocabulary_id IN (" + joinedIds + ") " +
            "ORDER BY vocabulary_id ASC, _id ASC";

        Cursor cursor = null;

        try
        {
            cursor = database.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() != 0)
            {
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    examples.add(new VocabMatch(cursor));
                    cursor.moveToNext();
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return examples;
    }

    public HashMap countWordsByReadingIds(ArrayList readingIds)
    {
        HashMap counts = new HashMap();
        String joinedIds = this.joinIds(readingIds);

        if (joinedIds.length() == 0)
        {
            return counts;
        }

        // COUNT(DISTINCT vocabulary_id) counts a word once even if it appears on several rows for
        // the same reading, and NULL ids are not counted.
        String sql =
            "SELECT reading_id, COUNT(DISTINCT vocabulary_id) AS word_count " +
            "FROM kanji_reading_examples " +
            "WHERE reading_id IN (" + joinedIds + ") " +
            "GROUP BY reading_id";

        Cursor cursor = null;

        try
        {
            cursor = database.rawQuery(sql, null);

            if (cursor != null && cursor.getCount() != 0)
            {
                cursor.moveToFirst();

                while (!cursor.isAfterLast())
                {
                    long readingId = cursor.getLong(cursor.getColumnIndexOrThrow("reading_id"));
                    int wordCount = cursor.getInt(cursor.getColumnIndexOrThrow("word_count"));

                    // Keys are autoboxed Long reading ids and values Integer counts; a reading
                    // with no example rows has no entry rather than a zero.
                    counts.put(readingId, wordCount);
                    cursor.moveToNext();
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return counts;
    }

    /**
     * Example: [5, null, -2, 9] gives "5,9", because nulls and ids of 0 or less are skipped. A
     * null or empty list gives "".
     */
    public final String joinIds(ArrayList ids)
    {
        if (ids == null || ids.size() == 0)
        {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        // The cast is unchecked, so an element that is not a Long throws ClassCastException when
        // the loop reaches it.
        for (Long id : (ArrayList<Long>) ids)
        {
            if (id != null && id > 0)
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }

                builder.append(id);
            }
        }

        return builder.toString();
    }
}
