/*
 * Loads the segment rows of kanji reading examples and groups them by example id. A caller first
 * calls open(), which takes the database from the DatabaseHelper singleton, then
 * querySegmentsByExampleIds, then closeHelper() to release it. joinIds turns the requested ids
 * into the comma list used in the query's IN clause.
 */
package app.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.kanji2.ExampleSpan;

import java.util.ArrayList;
import java.util.Hashtable;

public class ExampleSegmentsAdapter {
    public final Context context;
    public SQLiteDatabase database;

    public ExampleSegmentsAdapter(Context context) {
        this.context = context;
    }

    public ExampleSegmentsAdapter open() {
        database = DatabaseHelper.getInstance(context).openDatabase2();

        return this;
    }

    // Joins the non-null positive ids with commas
    public final String joinIds(ArrayList<Long> ids) {
        // A null or empty list gives an empty string, which the query method treats as "nothing to
        // fetch".
        if (ids == null || ids.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Long id : ids) {
            // Null and non-positive ids are skipped, so [3, null, -1, 7] yields "3,7".
            if (id != null && id > 0) {
                if (builder.length() > 0) {
                    builder.append(",");
                }
                builder.append(id);
            }
        }
        return builder.toString();
    }

    public void closeHelper() {
        DatabaseHelper.getInstance(context).closeDatabase2();
    }

    // Returns the segments of the given examples, grouped by example id
    public Hashtable<Long, ArrayList<ExampleSpan>> querySegmentsByExampleIds(ArrayList<Long> exampleIds) {
        Hashtable<Long, ArrayList<ExampleSpan>> exampleSegmentsById = new Hashtable<>();
        String idList = joinIds(exampleIds);
        // If no valid id remains, the query is skipped, since an empty IN list would not be valid
        // SQL.
        if (idList.length() == 0) {
            return exampleSegmentsById;
        }

        // Rows come sorted by example_id first, so each example's list is filled in k_pos, then
        // kana_start, then _id order.
        String query = "SELECT * FROM "
                + "kanji_reading_example_segments"
                + " WHERE example_id"
                + " IN (" + idList + ")"
                + " ORDER BY example_id"
                + " ASC, k_pos"
                + " ASC, kana_start"
                + " ASC, _id ASC";

        Cursor cursor = null;
        try {
            // database is only assigned by open(), so that call must come first.
            cursor = database.rawQuery(query, null);
            if (cursor == null || cursor.getCount() == 0) {
                return exampleSegmentsById;
            }

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ExampleSpan segment = new ExampleSpan(cursor);
                Long exampleId = segment.getExampleId();
                // Each example id gets its list on its first row.
                ArrayList<ExampleSpan> examples = exampleSegmentsById.get(exampleId);
                if (examples == null) {
                    examples = new ArrayList<>();
                    exampleSegmentsById.put(exampleId, examples);
                }
                examples.add(segment);
                cursor.moveToNext();
            }
        } finally {
            // The finally block closes the cursor on both early returns and on an exception.
            if (cursor != null) {
                cursor.close();
            }
        }

        return exampleSegmentsById;
    }
}
