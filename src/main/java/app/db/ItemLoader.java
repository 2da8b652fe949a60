/*
 * Static helpers that load example data for vocabulary from database helpers and join it in
 * memory. loadGroupedItems maps each vocabulary id to the segment items of its examples.
 * loadCombinedEntries builds one SearchResult per example matched by reading id, pairing it with
 * its vocabulary word and its segments. Both follow the same order: open the example DAO, query
 * matches, collect ids, open the segments adapter, fetch segments in one batch, then join. Each
 * finally block closes only the helpers that were opened. indexEntries turns a cursor of
 * vocabulary rows into a map keyed by row id.
 */
package app.db;

import android.content.Context;
import android.database.Cursor;

import app.database.ExampleSegmentsAdapter;
import app.database.ReadingExampleDao;
import app.database.VocabularyDao;
import app.dictionary.VocabWord;
import app.kanji2.SearchResult;
import app.kanji2.VocabMatch;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;

public abstract class ItemLoader {

    /**
     * Gathers example ids in input order and skips ids of zero or below; duplicates are kept.
     */
    public static ArrayList collectIds(ArrayList<VocabMatch> items) {
        ArrayList ids = new ArrayList<Long>();

        for (VocabMatch item : items) {
            if (item.getId() > 0) {
                ids.add(item.getId());
            }
        }

        return ids;
    }

    /**
     * Gathers vocabulary ids without duplicates, and LinkedHashSet keeps the order in which each
     * id was first seen; ids of zero or below are skipped. For vocabulary ids 5, 3, 5, 0 the
     * result is [5, 3].
     */
    public static ArrayList collectUniqueIds(ArrayList<VocabMatch> items) {
        LinkedHashSet set = new LinkedHashSet<Long>();

        for (VocabMatch item : items) {
            if (item.getVocabularyId() > 0) {
                set.add(item.getVocabularyId());
            }
        }

        return new ArrayList<Long>(set);
    }

    public static Hashtable<Long, ArrayList> loadGroupedItems(
        Context context,
        ArrayList<Long> targetIds
    ) {
        Hashtable<Long, ArrayList> result = new Hashtable<Long, ArrayList>();

        if (context == null || targetIds == null || targetIds.size() == 0) {
            return result;
        }

        ReadingExampleDao readingExamples = new ReadingExampleDao(context);
        ExampleSegmentsAdapter exampleSegments = new ExampleSegmentsAdapter(context);
        // These flags record which helpers finished opening, so the finally block never closes one
        // whose open call did not complete.
        boolean examplesOpened = false;
        boolean segmentsOpened = false;

        try {
            readingExamples.open();
            examplesOpened = true;

            ArrayList matches = readingExamples.getExamplesByVocabularyIds(targetIds);
            // Returning here still runs the finally block, which closes the examples DAO; the
            // segments adapter was never opened.
            if (matches.size() == 0) {
                return result;
            }

            ArrayList matchIds = collectIds(matches);
            exampleSegments.open();
            segmentsOpened = true;

            Hashtable exampleMap = exampleSegments.querySegmentsByExampleIds(matchIds);

            // Examples with no segments are dropped, so a vocabulary id whose examples all lack
            // segments never becomes a key. Segments from several examples of one id are appended
            // in match order.
            for (VocabMatch match : ((ArrayList<VocabMatch>) matches)) {
                ArrayList exampleItems = (ArrayList) exampleMap.get(match.getId());
                if (exampleItems == null || exampleItems.size() == 0) {
                    continue;
                }

                ArrayList grouped = result.get(match.getVocabularyId());
                if (grouped == null) {
                    grouped = new ArrayList();
                    result.put(match.getVocabularyId(), grouped);
                }

                grouped.addAll(exampleItems);
            }

            return result;
        } finally {
            if (segmentsOpened) {
                exampleSegments.closeHelper();
            }

            if (examplesOpened) {
                readingExamples.close();
            }
        }
    }

    public static ArrayList loadCombinedEntries(
        Context context,
        ArrayList<Long> characterIds
    ) {
        ArrayList results = new ArrayList();

        if (context == null || characterIds == null || characterIds.size() == 0) {
            return results;
        }

        ReadingExampleDao readingExamples = new ReadingExampleDao(context);
        ExampleSegmentsAdapter exampleSegments = new ExampleSegmentsAdapter(context);
        VocabularyDao vocabulary = new VocabularyDao(context);
        boolean examplesOpened = false;
        boolean segmentsOpened = false;
        boolean vocabOpened = false;

        try {
            readingExamples.open();
            examplesOpened = true;

            ArrayList matches = readingExamples.getExamplesByReadingIds(characterIds);
            if (matches.size() == 0) {
                return results;
            }

            ArrayList matchIds = collectIds(matches);
            ArrayList vocabularyIds = collectUniqueIds(matches);

            exampleSegments.open();
            segmentsOpened = true;
            Hashtable exampleMap = exampleSegments.querySegmentsByExampleIds(matchIds);

            vocabulary.openDatabase();
            vocabOpened = true;
            Hashtable vocabMap = indexEntries(vocabulary, vocabularyIds);

            for (VocabMatch match : ((ArrayList<VocabMatch>) matches)) {
                // Matches whose vocabulary word was not found are skipped. A match with no
                // segments still yields a result with an empty list, unlike in loadGroupedItems.
                VocabWord entry = (VocabWord) vocabMap.get(match.getVocabularyId());
                if (entry == null) {
                    continue;
                }

                ArrayList exampleItems = (ArrayList) exampleMap.get(match.getId());
                if (exampleItems == null) {
                    exampleItems = new ArrayList();
                }

                results.add(new SearchResult(match, entry, exampleItems));
            }

            return results;
        } finally {
            // The vocabulary helper is finished with notifyChanged, then the other two are closed,
            // in the reverse of the order they were opened.
            if (vocabOpened) {
                vocabulary.notifyChanged();
            }

            if (segmentsOpened) {
                exampleSegments.closeHelper();
            }

            if (examplesOpened) {
                readingExamples.close();
            }
        }
    }

    /**
     * Loads all listed rows in one query sorted by _id and maps row id to VocabWord. Rows with a
     * null row id are left out, and a null or empty cursor gives an empty map.
     */
    public static Hashtable indexEntries(VocabularyDao vocabulary, ArrayList<Long> ids) {
        Hashtable result = new Hashtable();
        if (ids == null || ids.size() == 0) {
            return result;
        }
        Cursor cursor = null;

        try {
            cursor = vocabulary.findByIds(ids, "_id ASC");
            if (cursor == null || cursor.getCount() == 0) {
                return result;
            }

            // Rewinding to before the first row lets the loop start with moveToNext and visit
            // every row.
            cursor.moveToPosition(-1);

            while (cursor.moveToNext()) {
                VocabWord item = new VocabWord(cursor);
                if (item.getRowId() != null) {
                    result.put(item.getRowId(), item);
                }
            }

            return result;
        } finally {
            // The cursor is closed on every exit, including the early return for an empty result.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
