/*
 * Holds one row linking a reading id to a vocabulary id with a numeric match type, read from a
 * cursor. It is Serializable, so it can travel inside serialized data.
 */
package app.kanji2;

import android.database.Cursor;

import java.io.Serializable;

public class VocabMatch
    implements Serializable
{

    public long id;
    public long readingId;
    public long vocabularyId;
    public int matchType;

    public long getId()
    {
        return id;
    }

    public long getVocabularyId()
    {
        return vocabularyId;
    }

    /**
     * Reads the cursor's current row, and getColumnIndexOrThrow throws IllegalArgumentException if
     * any of the four columns is missing.
     */
    public VocabMatch(Cursor cursor)
    {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        readingId = cursor.getLong(cursor.getColumnIndexOrThrow("reading_id"));
        vocabularyId = cursor.getLong(cursor.getColumnIndexOrThrow("vocabulary_id"));
        matchType = cursor.getInt(cursor.getColumnIndexOrThrow("match_type"));
    }
}
