/*
 * Builds the lists of kanji ids for a quiz session by reading cursors from the tracking database
 * and merging them in a fixed priority order. buildDeck fills a review deck: when the deck is not
 * full it starts from items due today and, only if none are due, tops up from shaky items, items
 * answered today, further due-for-review items and repeated items, plus a general due-for-review
 * query for the two special deck ids. When the deck is full it instead combines random ids with
 * prioritized or pool ids through IdListUtils.selectIds. buildNewItemsPool fills a daily quota of
 * new items from items due today, never-seen items, reset items and finally freshly inserted
 * tracking rows. Each step stores its cursor in a field, reads it, then closes and nulls it in a
 * finally block, and both builders return a PoolResult with the merged ids and a map of per-source
 * counts.
 */
package com.dorrevio.android.jasensei.modules.kanji.quiz.activities;

import android.content.SharedPreferences;
import android.database.Cursor;

import app.database.KanjiDb;
import app.database.KanjiListsDbAdapter;
import app.database.KanjiTrackingQuery;
import app.display.UiUtils;
import app.ids.FlagUtils;
import app.ids.IdListUtils;
import app.kanji2.KanjiItem;
import app.kanji2.KanjiProgress;
import app.trace.QuizTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the data sources and session settings fixed at construction. Each public Cursor field
 * refers to the open cursor of the step in progress and is set back to null once that step closes
 * it.
 */
public final class KanjiQuizPoolBuilder {
    public final KanjiTrackingQuery dataSource;
    public final KanjiListsDbAdapter itemRepository;
    public final KanjiDb kanjiRepository;
    /**
     * Passed as the first argument to every tracking query. In the full-deck branch, a value of 1
     * sets the force-repeat count to 100 and any other value sets it to 200.
     */
    public final int deckType;
    /**
     * When true, buildDeck runs the shaky, answered-today and due-for-review fallbacks, but only
     * after the due-today step found nothing.
     */
    public final boolean fallbackEnabled;
    /**
     * When true, buildDeck adds repeated items whenever no due item was found, whether or not the
     * fallbacks ran.
     */
    public final boolean preferRandom;
    /**
     * Receives logDecision calls tagged with sessionId when buildDeck takes a fallback path.
     */
    public final QuizTracer eventLogger;
    public final String sessionId;
    /**
     * Passed into itemRepository.queryById as its second argument and replaced by that call's
     * result.
     */
    public Cursor lookupCursor;
    public Cursor dueCursor;
    public Cursor notWellKnownCursor;
    public Cursor fallbackCursor;
    public Cursor randomCursor;
    public Cursor dueTodayCursor;
    public Cursor newItemsCursor;
    public Cursor recentCursor;
    public Cursor candidateCursor;

    public KanjiQuizPoolBuilder(KanjiTrackingQuery dataSource,
                                KanjiListsDbAdapter itemRepository,
                                KanjiDb kanjiRepository,
                                int deckType,
                                boolean fallbackEnabled,
                                boolean preferRandom,
                                QuizTracer eventLogger,
                                String sessionId) {
        this.dataSource = dataSource;
        this.itemRepository = itemRepository;
        this.kanjiRepository = kanjiRepository;
        this.deckType = deckType;
        this.fallbackEnabled = fallbackEnabled;
        this.preferRandom = preferRandom;
        this.eventLogger = eventLogger;
        this.sessionId = sessionId;
    }

    /**
     * Returns ids in this order: due, not well known, answered today, random and repeated, force
     * repeat, with later duplicates dropped. numberOfElements sets the budget for the not-full
     * branch. deckFull chooses between the two branches. alternativeCount, tested with
     * FlagUtils.isOne, chooses the second source of the full branch.
     */
    public PoolResult buildDeck(long deckId, ArrayList<String> subItemList, int numberOfElements, boolean deckFull, int alternativeCount) {
        ArrayList<Long> lessDueItemsList = new ArrayList<>();
        ArrayList<Long> lessDueLearnedTodayList = new ArrayList<>();
        ArrayList<Long> notWellKnownList = new ArrayList<>();
        ArrayList<Long> randomItemsList = new ArrayList<>();
        ArrayList<Long> newItemsFromMistakeList = new ArrayList<>();
        ArrayList<Long> newItemsList = new ArrayList<>();
        ArrayList<Long> forceToRepeatItemsList = new ArrayList<>();

        if (!deckFull) {
            // Caps the due list. With 10 elements and 25 due rows, the loop stops after the tenth
            // id is kept.
            int maxDue = numberOfElements;
            dueCursor = dataSource.fetchElementsToReviewTodayForIds(deckType, subItemList);
            try {
                // Rewinds so the first moveToNext lands on row 0 whatever position the query left
                // the cursor in.
                dueCursor.moveToPosition(-1);
                if (dueCursor.getCount() > 0) {
                    while (dueCursor.moveToNext() && lessDueItemsList.size() < maxDue) {
                        if (dueCursor instanceof Cursor) {
                            KanjiProgress itemLessDue = new KanjiProgress(dueCursor);
                            if (!lessDueItemsList.contains(itemLessDue.getKanjiId())) {
                                // An id is kept only when kanjiRepository returns exactly one row
                                // for it, so tracking rows whose kanji lookup finds zero or
                                // several rows are skipped.
                                Cursor lessDueItemCursor = kanjiRepository.fetchById(itemLessDue.getKanjiId());
                                try {
                                    if (lessDueItemCursor != null && lessDueItemCursor.getCount() == 1) {
                                        lessDueItemsList.add(itemLessDue.getKanjiId());
                                    }
                                } finally {
                                    // Closes the per-row lookup cursor inside the loop, so only
                                    // one lookup cursor is open at a time.
                                    UiUtils.closeQuietly(lessDueItemCursor);
                                }
                            }
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(dueCursor);
                dueCursor = null;
            }
            // For a special deck with a null or empty selection, this becomes every active tracked
            // id. Otherwise it is the caller's list. Only the fallback and repeat queries use it.
            ArrayList<String> idCandidates = resolveSelection(deckId, subItemList);

            if (fallbackEnabled && lessDueItemsList.size() == 0) {
                eventLogger.logDecision(sessionId, "fallback_due_empty", "next", "not_well_known");
                // The due list is empty here, so the target equals numberOfElements. A zero or
                // negative element count skips the step.
                int fallbackTarget = numberOfElements - lessDueItemsList.size();
                if (fallbackTarget > 0) {
                    final boolean prioritizeLeastSeen = true;
                    // Asks for at most 300 shaky rows, with least-seen items first, limited to the
                    // candidate ids.
                    notWellKnownCursor = dataSource.queryShakyForIds(deckType, idCandidates, 300, prioritizeLeastSeen);
                    try {
                        if (notWellKnownCursor != null) {
                            notWellKnownCursor.moveToPosition(-1);
                            if (notWellKnownCursor.getCount() > 0) {
                                while (notWellKnownCursor.moveToNext() && notWellKnownList.size() < fallbackTarget) {
                                    KanjiProgress itemNotWellknown = new KanjiProgress(notWellKnownCursor);
                                    // Skips ids already taken, so a cursor that repeats an id does
                                    // not use up the budget twice.
                                    if (!notWellKnownList.contains(itemNotWellknown.getKanjiId()) &&
                                            !lessDueItemsList.contains(itemNotWellknown.getKanjiId())) {
                                        notWellKnownList.add(itemNotWellknown.getKanjiId());
                                    }
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(notWellKnownCursor);
                        notWellKnownCursor = null;
                    }
                }

                // Budget left after the shaky step. With 10 elements and 4 shaky ids, up to 6
                // answered-today ids are taken.
                int fallbackAnsweredTarget = numberOfElements - lessDueItemsList.size() - notWellKnownList.size();
                if (fallbackAnsweredTarget > 0) {
                    fallbackCursor = dataSource.queryAnsweredTodayForIds(deckType, idCandidates);
                    try {
                        if (fallbackCursor != null) {
                            fallbackCursor.moveToPosition(-1);
                            if (fallbackCursor.getCount() > 0) {
                                while (fallbackCursor.moveToNext() && lessDueLearnedTodayList.size() < fallbackAnsweredTarget) {
                                    KanjiProgress itemLearnedToday = new KanjiProgress(fallbackCursor);
                                        // Excludes ids already in the due or shaky lists so each
                                        // id lands in one source list.
                                        if (!lessDueLearnedTodayList.contains(itemLearnedToday.getKanjiId()) &&
                                                !lessDueItemsList.contains(itemLearnedToday.getKanjiId()) &&
                                                !notWellKnownList.contains(itemLearnedToday.getKanjiId())) {
                                            lessDueLearnedTodayList.add(itemLearnedToday.getKanjiId());
                                        }
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(fallbackCursor);
                        fallbackCursor = null;
                    }
                }

                // Budget left after two fallbacks. With 10 elements, 4 shaky and 3 answered today,
                // up to 3 more ids are taken.
                int fallbackRandomTarget = numberOfElements
                        - lessDueItemsList.size()
                        - lessDueLearnedTodayList.size()
                        - notWellKnownList.size();
                if (fallbackRandomTarget > 0) {
                    // Items from this due-for-review query (limit 300) go into randomItemsList and
                    // are counted under pool_random_candidates.
                    randomCursor = dataSource.queryDueForReviewForIds(deckType, idCandidates, 300);
                    try {
                        if (randomCursor != null) {
                            randomCursor.moveToPosition(-1);
                            if (randomCursor.getCount() > 0) {
                                while (randomCursor.moveToNext() && randomItemsList.size() < fallbackRandomTarget) {
                                    KanjiProgress itemRandom = new KanjiProgress(randomCursor);
                                    if (!notWellKnownList.contains(itemRandom.getKanjiId()) &&
                                            !lessDueItemsList.contains(itemRandom.getKanjiId()) &&
                                            !lessDueLearnedTodayList.contains(itemRandom.getKanjiId()) &&
                                            !randomItemsList.contains(itemRandom.getKanjiId())) {
                                        randomItemsList.add(itemRandom.getKanjiId());
                                    }
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(randomCursor);
                        randomCursor = null;
                    }
                }
            }

            // This runs whenever no due item was found, even with fallbackEnabled off. The budget
            // also subtracts randomItemsList. Example: 10 elements, 3 not well known, 2
            // answered today and 5 fallback random items give maxRepeated 0 here.
            if (preferRandom && lessDueItemsList.size() == 0) {
                if (notWellKnownList.size() == 0) {
                    // Logged only when the shaky list is empty, which is always the case if the
                    // fallback did not run.
                    eventLogger.logDecision(sessionId, "fallback_not_well_known_empty", "next", "prefer_random");
                }
                int maxRepeated = numberOfElements - lessDueItemsList.size() - lessDueLearnedTodayList.size() - notWellKnownList.size() - randomItemsList.size(); // max repeated items
                if (maxRepeated > 0) {
                    // Reuses the randomCursor field, which the earlier fallback already closed and
                    // set to null.
                    randomCursor = dataSource.queryRepeatedForIds(deckType, idCandidates, 1000);
                    try {
                        if (randomCursor != null && randomCursor.getCount() > 0) {
                            randomCursor.moveToPosition(-1);
                            // Counts the budget down for each accepted id instead of comparing
                            // list sizes, because randomItemsList may already hold fallback items.
                            while (randomCursor.moveToNext() && maxRepeated > 0) {
                                if (randomCursor instanceof Cursor) {
                                    KanjiProgress itemLearned = new KanjiProgress(randomCursor);
                                    if (!randomItemsList.contains(itemLearned.getKanjiId()) &&
                                            !lessDueItemsList.contains(itemLearned.getKanjiId()) &&
                                            !lessDueLearnedTodayList.contains(itemLearned.getKanjiId()) &&
                                            !notWellKnownList.contains(itemLearned.getKanjiId())) {
                                        randomItemsList.add(itemLearned.getKanjiId());
                                        maxRepeated--;
                                    }
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(randomCursor);
                        randomCursor = null;
                    }
                }
            }

            if (lessDueItemsList.size() == 0) { // no more due items
                // Only the two special deck ids get this extra top-up.
                if (deckId == -98L || deckId == -99L) {
                    // Whatever remains of numberOfElements after every earlier list. A zero or
                    // negative result lets the loop exit at once.
                    int maxNewItems = numberOfElements - lessDueItemsList.size() - lessDueLearnedTodayList.size() - notWellKnownList.size() - randomItemsList.size();
                    // Unlike the fallbacks, this query is not limited to the selection; it reads
                    // up to 500 due-for-review rows for the whole deck type.
                    candidateCursor = dataSource.queryDueForReview(deckType, 500);
                    try {
                        if (candidateCursor != null) {
                            candidateCursor.moveToPosition(-1);
                            if (candidateCursor.getCount() > 0) {
                                while (candidateCursor.moveToNext() && maxNewItems > 0) {
                                    KanjiProgress itemLessRecent = new KanjiProgress(candidateCursor);
                                    if (!notWellKnownList.contains(itemLessRecent.getKanjiId()) &&
                                            !randomItemsList.contains(itemLessRecent.getKanjiId()) &&
                                            !lessDueItemsList.contains(itemLessRecent.getKanjiId())) {
                                        // Added to randomItemsList, so these ids also count toward
                                        // pool_random_candidates and are merged with the random
                                        // group.
                                        randomItemsList.add(itemLessRecent.getKanjiId());
                                        maxNewItems--;
                                    }
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(candidateCursor);
                        candidateCursor = null;
                    }
                }
            }
        } else { // Forcing items to repeat
            // In this branch the due and fallback lists stay empty, so the result is made up only
            // of the force-repeat ids.
            int forceRepeatCount = deckType == 1 ? 100 : 200;
            ArrayList<Long> idsFromRandomList = new ArrayList<>();
            ArrayList<Long> idsFromUnlearnedList = new ArrayList<>();

            // Special decks draw up to 1000 random rows over all tracked items. Other decks draw
            // only from subItemList.
            if (isSpecialDeck(deckId)) {
                candidateCursor = dataSource.queryRandomElements(deckType, 1000);
            } else {
                candidateCursor = dataSource.queryRandomElementsForIds(deckType, subItemList, 1000);
            }
            try {
                if (candidateCursor != null && candidateCursor.getCount() > 0) {
                    candidateCursor.moveToPosition(-1);
                    while (candidateCursor.moveToNext()) {
                        KanjiProgress itemRandom = new KanjiProgress(candidateCursor);
                        if (!idsFromRandomList.contains(itemRandom.getKanjiId())) {
                            idsFromRandomList.add(itemRandom.getKanjiId());
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(candidateCursor);
                candidateCursor = null;
            }

            // When the flag is one, the second list is getPoolIds: every kanji id for a special
            // deck, or the parsed selection otherwise. Any other value uses the prioritized query
            // instead.
            if (FlagUtils.isOne(alternativeCount)) {
                idsFromUnlearnedList = getPoolIds(deckId, subItemList);
            } else {
                if (isSpecialDeck(deckId)) {
                    candidateCursor = dataSource.queryPrioritized(deckType, 1000);
                } else {
                    candidateCursor = dataSource.queryPrioritizedForIds(deckType, subItemList, 1000);
                }
                try {
                    if (candidateCursor != null && candidateCursor.getCount() > 0) {
                        candidateCursor.moveToPosition(-1);
                        while (candidateCursor.moveToNext()) {
                            KanjiProgress itemUnlearned = new KanjiProgress(candidateCursor);
                            if (!idsFromUnlearnedList.contains(itemUnlearned.getKanjiId())) {
                                idsFromUnlearnedList.add(itemUnlearned.getKanjiId());
                            }
                        }
                    }
                } finally {
                    UiUtils.closeQuietly(candidateCursor);
                    candidateCursor = null;
                }
            }
            // Appends whatever IdListUtils.selectIds returns for the random list, the second list
            // and the force-repeat count.
            forceToRepeatItemsList.addAll(IdListUtils.selectIds(idsFromRandomList, idsFromUnlearnedList, forceRepeatCount));
        }

        // Merging in this order sets the deck's priority. ArrayList.contains keeps the first
        // occurrence of an id and drops later ones.
        ArrayList<Long> dueItemsList = new ArrayList<>(); // in the end, final repeated items to start with
        for (Long item : lessDueItemsList) {
            if (!dueItemsList.contains(item)) {
                dueItemsList.add(item);
            }
        }
        for (Long item : notWellKnownList) {
            if (!dueItemsList.contains(item)) {
                dueItemsList.add(item);
            }
        }
        for (Long item : lessDueLearnedTodayList) {
            if (!dueItemsList.contains(item)) {
                dueItemsList.add(item);
            }
        }
        for (Long item : randomItemsList) {
            if (!dueItemsList.contains(item)) {
                dueItemsList.add(item);
            }
        }
        // Non-empty only in the full-deck branch. The four lists above are filled only when the
        // deck is not full.
        for (Long item : forceToRepeatItemsList) {
            if (!dueItemsList.contains(item)) {
                dueItemsList.add(item);
            }
        }

        // deck_pre_size is the merged size, so it can be smaller than the sum of the pool counts
        // when an id appears in more than one list.
        Map<String, Integer> stats = new HashMap<>();
        stats.put("deck_pre_size", dueItemsList.size());
        stats.put("pool_due", lessDueItemsList.size());
        stats.put("pool_force_repeat", forceToRepeatItemsList.size());
        stats.put("pool_learned_today", lessDueLearnedTodayList.size());
        stats.put("pool_new_from_mistake", newItemsFromMistakeList.size());
        stats.put("pool_not_well_known", notWellKnownList.size());
        stats.put("pool_random_candidates", randomItemsList.size());
        // Counts the raw selection passed in, not the candidate list that resolveSelection may
        // have expanded.
        stats.put("pool_selected_list", subItemList.size());
        return new PoolResult(dueItemsList, stats);
    }

    /**
     * Fills a daily quota of new items, each step asking only for what earlier steps left open.
     * This can write to the tracking table: it resets rows and inserts new ones.
     */
    public PoolResult buildNewItemsPool(ArrayList<String> subItemList, SharedPreferences sharedPrefs) {
        ArrayList<Long> dueNewItemsList = new ArrayList<>();
        ArrayList<Long> newItemsList = new ArrayList<>();
        int stillNewItemsToTakeToday;
        // skill_aimed 0 reads the recognition quota and any other value reads the writing quota.
        // Both default to 5.
        if (sharedPrefs.getInt("skill_aimed", 0) == 0) {
            stillNewItemsToTakeToday = sharedPrefs.getInt("kanji_test_setup_number_new_items_recognition", 5);
        } else {
            stillNewItemsToTakeToday = sharedPrefs.getInt("kanji_test_setup_number_new_items_writing", 5);
        }
        dueTodayCursor = dataSource.getKanjisDueToday(deckType, subItemList, stillNewItemsToTakeToday);
        try {
            // The cursor is used without a null check, so getKanjisDueToday must return a cursor.
            dueTodayCursor.moveToPosition(-1);
            if (dueTodayCursor.getCount() > 0) {
                // All rows are kept without checking the quota, so the due list can be larger than
                // the quota if the query returns more rows.
                while (dueTodayCursor.moveToNext()) {
                    KanjiProgress itemDueToday = new KanjiProgress(dueTodayCursor);
                    if (!dueNewItemsList.contains(itemDueToday.getKanjiId())) {
                        dueNewItemsList.add(itemDueToday.getKanjiId());
                    }
                }
            }
        } finally {
            UiUtils.closeQuietly(dueTodayCursor);
            dueTodayCursor = null;
        }
        // Example: quota 5 with 2 due items asks queryNewForIds for 3 more.
        if (dueNewItemsList.size() < stillNewItemsToTakeToday) {
            int newStillToTake = (stillNewItemsToTakeToday - dueNewItemsList.size());
            newItemsCursor = dataSource.queryNewForIds(deckType, subItemList, newStillToTake);
            try {
                newItemsCursor.moveToPosition(-1);
                if (newItemsCursor.getCount() > 0) {
                    while (newItemsCursor.moveToNext()) {
                        KanjiProgress itemNew = new KanjiProgress(newItemsCursor);
                        if (!dueNewItemsList.contains(itemNew.getKanjiId()) && !newItemsList.contains(itemNew.getKanjiId())) {
                            newItemsList.add(itemNew.getKanjiId());
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(newItemsCursor);
                newItemsCursor = null;
            }
        }
        // Taken before the reset step, so pool_active_seed counts only the ids from
        // queryNewForIds.
        int activated = newItemsList.size();
        int reset = 0;
        int seeded = 0;
        // Example: quota 5, 2 due and 1 new asks for 2 reset items.
        if (newItemsList.size() + dueNewItemsList.size() < stillNewItemsToTakeToday) {  // if list is NOT satisfied yet
            int newStillToTake = (stillNewItemsToTakeToday - newItemsList.size() - dueNewItemsList.size());
            newItemsCursor = dataSource.queryResetForIds(deckType, subItemList, newStillToTake);
            try {
                newItemsCursor.moveToPosition(-1);
                if (newItemsCursor.getCount() > 0) {
                    while (newItemsCursor.moveToNext()) {
                        KanjiProgress itemNew = new KanjiProgress(newItemsCursor);
                        if (!dueNewItemsList.contains(itemNew.getKanjiId()) && !newItemsList.contains(itemNew.getKanjiId())) {
                            // Resets the stored progress for the id before adding it, so building
                            // the pool changes the database even if the quiz is never run.
                            dataSource.resetByElementId(itemNew.getKanjiId(), deckType);
                            newItemsList.add(itemNew.getKanjiId());
                            reset++;
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(newItemsCursor);
                newItemsCursor = null;
            }
        }

        // Last step: ids in the selection with no tracking row yet get a newly inserted row.
        if (newItemsList.size() + dueNewItemsList.size() < stillNewItemsToTakeToday) {  // if list is STILL NOT satisfied yet
            int newStillToTake = (stillNewItemsToTakeToday - newItemsList.size() - dueNewItemsList.size());
            // Reads every tracking row for the selection. removedItemsList gathers their ids so
            // that ids with an existing row are not inserted again.
            recentCursor = dataSource.queryByIds(deckType, subItemList);
            ArrayList<Long> removedItemsList = new ArrayList<>();
            try {
                recentCursor.moveToPosition(-1);
                if (recentCursor.getCount() > 0) {
                    while (recentCursor.moveToNext()) {
                        KanjiProgress itemRemoved = new KanjiProgress(recentCursor);
                        if (!removedItemsList.contains(itemRemoved.getKanjiId())) {
                            removedItemsList.add(itemRemoved.getKanjiId());
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(recentCursor);
                recentCursor = null;
            }
            // insert tracking rows for selected items that have none yet
            for (String kanjiId : subItemList) {
                // Throws NumberFormatException if a selection entry is not a decimal number.
                long itemNew = Long.valueOf(kanjiId);
                // The loop goes on through the whole selection, but once newStillToTake reaches 0
                // nothing more is inserted.
                if (!removedItemsList.contains(itemNew) && newStillToTake > 0) {
                    // Each new row starts with the same fixed values, apart from the kanji id and
                    // deck type.
                    long newId = dataSource.insertElement(itemNew, deckType, 0, (float) 2.5, 0, 0, 0, (float) 0.0, 0);
                    // Only a positive returned row id counts. On failure the id is skipped and the
                    // budget is kept for the next entry.
                    if (newId > 0) {
                        seeded++;
                        newItemsList.add(itemNew);
                        newStillToTake--;
                    }
                }
            }
        }

        // Due-today ids come first, then new ids in the order the steps added them.
        ArrayList<Long> newTodayItemsList = new ArrayList<>(); // in the end, final new items to start with
        for (Long item : dueNewItemsList) {
            if (!newTodayItemsList.contains(item)) {
                newTodayItemsList.add(item);
            }
        }
        for (Long item : newItemsList) {
            if (!newTodayItemsList.contains(item)) {
                newTodayItemsList.add(item);
            }
        }

        Map<String, Integer> stats = new HashMap<>();
        stats.put("deck_pre_size", newTodayItemsList.size());
        stats.put("limit_new_items", stillNewItemsToTakeToday);
        // In this method the key holds the count of due-today ids.
        stats.put("pool_new_from_mistake", dueNewItemsList.size());
        stats.put("pool_active_seed", activated);
        stats.put("pool_reset", reset);
        stats.put("pool_new_inserted", seeded);
        stats.put("pool_new_today", newItemsList.size());
        stats.put("pool_selected_list", subItemList.size());
        return new PoolResult(newTodayItemsList, stats);
    }

    /**
     * Special decks use every kanji id in the kanji table. Other decks parse the selection strings
     * through IdListUtils.parseIds.
     */
    public final ArrayList<Long> getPoolIds(long deckId, ArrayList<String> subItemList) {
        if (isSpecialDeck(deckId)) {
            return loadAllIds();
        }
        return IdListUtils.parseIds(subItemList);
    }

    /**
     * Reads the _id column of every kanji row, keeping positive ids once each in cursor order. A
     * null cursor gives an empty list.
     */
    public final ArrayList<Long> loadAllIds() {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = kanjiRepository.fetchAll();
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                    if (id > 0 && !ids.contains(id)) {
                        ids.add(id);
                    }
                }
            }
        } finally {
            UiUtils.closeQuietly(cursor);
        }
        return ids;
    }

    /**
     * Positive ids load the stored list's entries, the two special ids load today's review items
     * for mode 0 or 1, and any other id copies Setup.forcedDynamicKanjiIds. Each case can return
     * an empty list.
     */
    public ArrayList<String> loadDeckEntries(long deckId) {
        ArrayList<String> selectedSubItemsList = new ArrayList<>();
        if (deckId > 0) {
            lookupCursor = itemRepository.queryById(deckId, lookupCursor);
            try {
                // A null result fails this check, leaving the list empty.
                if (lookupCursor instanceof Cursor) {
                    KanjiItem studyList = new KanjiItem(lookupCursor);
                    selectedSubItemsList = studyList.getElementList();
                }
            } finally {
                UiUtils.closeQuietly(lookupCursor);
                lookupCursor = null;
            }
        } else if (deckId == -98L || deckId == -99L) {
            Cursor recentItemsCursor = null;
            try {
                if (deckId == -98L) {
                    recentItemsCursor = dataSource.fetchElementsToReviewToday2(0);
                    // The cursor is used without a null check, so fetchElementsToReviewToday2 must
                    // return a cursor.
                    recentItemsCursor.moveToPosition(-1);
                    while (recentItemsCursor.moveToNext()) {
                        long itemId = recentItemsCursor.getLong(recentItemsCursor.getColumnIndexOrThrow("kanjiId"));
                        // Rows with a non-positive kanjiId are skipped.
                        if (itemId > 0) {
                            selectedSubItemsList.add(String.valueOf(itemId));
                        }
                    }
                } else if (deckId == -99L) {
                    recentItemsCursor = dataSource.fetchElementsToReviewToday2(1);
                    recentItemsCursor.moveToPosition(-1);
                    while (recentItemsCursor.moveToNext()) {
                        long itemId = recentItemsCursor.getLong(recentItemsCursor.getColumnIndexOrThrow("kanjiId"));
                        if (itemId > 0) {
                            selectedSubItemsList.add(String.valueOf(itemId));
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(recentItemsCursor);
            }
        } else {
            // Each entry of the shared Setup list is copied as a string. An empty Setup list gives
            // an empty selection.
            if (Setup.forcedDynamicKanjiIds.size() > 0) {
                ArrayList<Long> forcedDynamicKanjiIdsTemp = new ArrayList<>();
                for (int i = 0; i < Setup.forcedDynamicKanjiIds.size(); i++) {
                    selectedSubItemsList.add(String.valueOf(Setup.forcedDynamicKanjiIds.get(i)));
                }
            }
        }
        return selectedSubItemsList;
    }

    /**
     * Pairs the ordered id list with its per-source counts. The constructor stores both references
     * as given.
     */
    public static final class PoolResult {
        public final ArrayList<Long> ids;
        public final Map<String, Integer> stats;

        public PoolResult(ArrayList<Long> ids, Map<String, Integer> stats) {
            this.ids = ids;
            this.stats = stats;
        }
    }

    /**
     * The same two ids are also compared inline in buildDeck and loadDeckEntries, so all three
     * places must agree.
     */
    public boolean isSpecialDeck(long deckId) {
        return deckId == -98L || deckId == -99L;
    }

    /**
     * A special deck with a null or empty selection falls back to the active tracked ids as
     * strings. Every other case returns the argument unchanged, which may be null.
     */
    public final ArrayList<String> resolveSelection(long deckId, ArrayList<String> subItemList) {
        if (isSpecialDeck(deckId) && (subItemList == null || subItemList.isEmpty())) {
            return toStringList(loadActiveIds());
        }
        return subItemList;
    }

    /**
     * Reads up to 1000 random tracking rows and keeps positive kanji ids once each. A null cursor
     * gives an empty list.
     */
    public final ArrayList<Long> loadActiveIds() {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dataSource.queryRandomElements(deckType, 1000);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    KanjiProgress item = new KanjiProgress(cursor);
                    long kanjiId = item.getKanjiId();
                    if (kanjiId > 0 && !ids.contains(kanjiId)) {
                        ids.add(kanjiId);
                    }
                }
            }
        } finally {
            UiUtils.closeQuietly(cursor);
        }
        return ids;
    }

    /**
     * A null list gives an empty list, and null entries are skipped instead of becoming the text
     * "null".
     */
    public final ArrayList<String> toStringList(ArrayList<Long> ids) {
        ArrayList<String> result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (Long id : ids) {
            if (id != null) {
                result.add(String.valueOf(id));
            }
        }
        return result;
    }
}
