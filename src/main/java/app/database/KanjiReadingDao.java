/*
 * Loads kanji readings from the kanji_readings table and returns them grouped by
 * Reading.groupReadings, either for one kanji or for many kanji in a single query. open must run
 * first to set the database field. The methods that read a cursor into a list close it in a
 * finally block, while queryByKanjiId leaves closing to its caller. Rows always come ordered by
 * reading family, display order and _id before they are grouped.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.kanji2.Reading;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Set;

public class KanjiReadingDao
{
    public final Context context;
    public SQLiteDatabase database;

    public KanjiReadingDao(Context context)
    {
        this.context = context;
    }

    public KanjiReadingDao open()
    {
        database = DatabaseHelper.getInstance(context).openDatabase2();
        return this;
    }

    public void close()
    {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    public ArrayList getReadingsForKanji(long kanjiId)
    {
        // The fetch reads and closes the cursor, so grouping works on a plain list.
        ArrayList readings = this.fetchReadingsForKanji(kanjiId);
        return Reading.groupReadings(readings);
    }

    public Hashtable getReadingsByKanjiIds(ArrayList kanjiIds)
    {
        Hashtable map = new Hashtable();
        String joinedIds = this.joinIds(kanjiIds);

        // When joinIds keeps no id, no query runs and the map comes back empty.
        if (joinedIds.length() == 0)
        {
            return map;
        }

        Cursor cursor = null;

        try
        {
            // A single query covers every kanji; the IN list holds only the numbers that joinIds
            // wrote.
            cursor = database.query(false,
                "kanji_readings",
                null,
                "kanji_id IN (" + joinedIds + ")",
                null,
                null,
                null,
                "reading_family ASC, display_order ASC, _id ASC",
                null);

            ArrayList rows = readReadings(cursor);
            Hashtable rawReadingsByKanjiId = new Hashtable();

            // Rows are bucketed by kanji id in the query's order, so each bucket is sorted as a
            // single-kanji query would sort it.
            for (Reading row : (ArrayList<Reading>) rows)
            {
                ArrayList kanjiReadings = (ArrayList) rawReadingsByKanjiId.get(row.getKanjiId());

                if (kanjiReadings == null)
                {
                    kanjiReadings = new ArrayList();
                    rawReadingsByKanjiId.put(row.getKanjiId(), kanjiReadings);
                }

                kanjiReadings.add(row);
            }

            // Each kanji is grouped on its own; a kanji with no readings gets no key, so a lookup
            // for it returns null.
            for (Long kanjiId : (Set<Long>) rawReadingsByKanjiId.keySet())
            {
                ArrayList groupedReadings =
                    Reading.groupReadings((ArrayList) rawReadingsByKanjiId.get(kanjiId));
                map.put(kanjiId, groupedReadings);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return map;
    }

    public Cursor queryByKanjiId(long kanjiId)
    {
        Cursor cursor = database.query(true,
            "kanji_readings",
            null,
            "kanji_id = ?",
            new String[] { String.valueOf(kanjiId) },
            null,
            null,
            "reading_family ASC, display_order ASC, _id ASC",
            null);

        if (cursor != null)
        {
            cursor.moveToFirst();
        }

        return cursor;
    }

    public ArrayList fetchReadingsForKanji(long kanjiId)
    {
        Cursor cursor = null;

        try
        {
            cursor = this.queryByKanjiId(kanjiId);
            return readReadings(cursor);
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    public final String joinIds(ArrayList kanjiIds)
    {
        // Null or empty input gives "", which getReadingsByKanjiIds treats as no ids.
        if (kanjiIds == null || kanjiIds.size() == 0)
        {
            return "";
        }

        StringBuilder builder = new StringBuilder();

        for (Long kanjiId : (ArrayList<Long>) kanjiIds)
        {
            // Null and non-positive ids are skipped: [4, null, 0, 9] joins to "4,9".
            if (kanjiId != null && kanjiId > 0)
            {
                if (builder.length() > 0)
                {
                    builder.append(",");
                }

                builder.append(kanjiId);
            }
        }

        return builder.toString();
    }

    public final ArrayList readReadings(Cursor cursor)
    {
        ArrayList readings = new ArrayList();

        // A null, closed or empty cursor gives an empty list instead of failing.
        if (cursor == null || cursor.isClosed() || cursor.getCount() == 0)
        {
            return readings;
        }

        // Rewinds first, so the result does not depend on where the caller left the cursor.
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            readings.add(new Reading(cursor));
            cursor.moveToNext();
        }

        return readings;
    }
}
