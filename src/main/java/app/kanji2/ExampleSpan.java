/*
 * Holds one span row tying an example id to the kPos, kanaStart, kanaLength and flags values. It
 * is built either from explicit values or from the current row of a database cursor. It is
 * Serializable, so it can be passed whole between components that accept serialized objects.
 */
package app.kanji2;

import android.database.Cursor;

import java.io.Serializable;

public class ExampleSpan
    implements Serializable
{

    public long id;
    public long exampleId;
    public int kPos;
    public int kanaStart;
    public int kanaLength;
    public int flags;

    public long getExampleId()
    {
        return exampleId;
    }

    public int getFlags()
    {
        return flags;
    }

    public int getKPos()
    {
        return kPos;
    }

    public ExampleSpan(long id, long exampleId, int kPos, int kanaStart, int kanaLength, int flags)
    {
        this.id = id;
        this.exampleId = exampleId;
        this.kPos = kPos;
        this.kanaStart = kanaStart;
        this.kanaLength = kanaLength;
        this.flags = flags;
    }

    /**
     * Leaves id at 0, for spans that have no stored row id yet.
     */
    public ExampleSpan(long exampleId, int kPos, int kanaStart, int kanaLength, int flags)
    {
        this(0L, exampleId, kPos, kanaStart, kanaLength, flags);
    }

    public int getKanaLength()
    {
        return kanaLength;
    }

    public int getKanaStart()
    {
        return kanaStart;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position it first. The
     * column is "kana_len", not "kana_length", and getColumnIndexOrThrow throws
     * IllegalArgumentException if any listed column is absent.
     */
    public ExampleSpan(Cursor cursor)
    {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        exampleId = cursor.getLong(cursor.getColumnIndexOrThrow("example_id"));
        kPos = cursor.getInt(cursor.getColumnIndexOrThrow("k_pos"));
        kanaStart = cursor.getInt(cursor.getColumnIndexOrThrow("kana_start"));
        kanaLength = cursor.getInt(cursor.getColumnIndexOrThrow("kana_len"));
        flags = cursor.getInt(cursor.getColumnIndexOrThrow("flags"));
    }
}
