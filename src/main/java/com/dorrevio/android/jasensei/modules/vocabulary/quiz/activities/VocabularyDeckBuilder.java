/*
 * Builds the list of word ids for one vocabulary quiz session from a tracking DAO, a word-list DAO
 * and a vocabulary DAO. loadDeckItems turns the chosen deck into id strings and fills selectedIds.
 * The chosen deck is a stored list, virtual deck -98 or -99, or Setup.forcedWordIds. buildDeck
 * then filters its due and random candidates against selectedIds, so loadDeckItems must run first
 * or those filters drop every word. selectNewItems picks new items separately, resetting or
 * inserting tracking rows to reach a limit from preferences. Each cursor field is filled, read and
 * closed in a finally block within one call, and ids come back in a DeckResult with named counts.
 */
package com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities;

import android.content.SharedPreferences;
import android.database.Cursor;

import app.database.VocabularyDao;
import app.database.VocabularyListDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.ReviewProgress;
import app.dictionary.VocabWord;
import app.dictionary.WordList;
import app.display.UiUtils;
import app.ids.FlagUtils;
import app.ids.IdListUtils;
import app.trace.QuizTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Not thread-safe: selectedIds and the cursor fields are plain mutable state shared by the public
 * methods, so one instance serves one session on one thread.
 */
public final class VocabularyDeckBuilder {
    /**
     * Collaborators and session settings fixed at construction; deckType is passed to most
     * tracking queries so that rows of other deck types are ignored.
     */
    public final VocabularyTrackingDao dataSource;
    public final VocabularyListDao deckStore;
    public final VocabularyDao repository;
    public final QuizTracer eventLogger;
    public final String sessionTag;
    public final int deckType;
    public final boolean fallbackEnabled;
    public final boolean preferRandom;

    /**
     * Each cursor field holds only the query being read at that moment; every method that sets one
     * closes it in a finally block and resets it to null, so between calls these fields are null.
     */
    public Cursor detailCursor;
    public Cursor dueCursor;
    public Cursor fallbackCursor;
    public Cursor randomCursor;
    public Cursor motCursor;
    public Cursor newItemsCursor;
    public Cursor reviewCursor;
    public Cursor poolCursor;
    public Cursor learnedCursor;

    // Word ids of the selected deck (used to filter candidates)
    public ArrayList<Long> selectedIds = new ArrayList<>();

    /**
     * Only stores its arguments; no query runs until one of the build methods is called.
     */
    public VocabularyDeckBuilder(VocabularyTrackingDao dataSource,
                          VocabularyListDao deckStore,
                          VocabularyDao repository,
                          int deckType,
                          boolean fallbackEnabled,
                          boolean preferRandom,
                          QuizTracer eventLogger,
                          String sessionTag) {
        this.dataSource = dataSource;
        this.deckStore = deckStore;
        this.repository = repository;
        this.deckType = deckType;
        this.fallbackEnabled = fallbackEnabled;
        this.preferRandom = preferRandom;
        this.eventLogger = eventLogger;
        this.sessionTag = sessionTag;
    }

    // Loads the item ids of the selected deck and collects their word ids.
    public ArrayList<String> loadDeckItems(long loadDeck) {
        // selectedIds is replaced at the start so ids from a previous call never leak into this
        // deck's filters; the returned strings and loadIds stay in step, one entry per accepted
        // id.
        ArrayList<String> loadData = new ArrayList<>();
        ArrayList<Long> loadIds = new ArrayList<>();
        selectedIds = new ArrayList<>();

        // Branch order matters: a positive id is a stored list, -98 and -99 are virtual decks, and
        // only for any other value does Setup.forcedWordIds apply; with none of these the result
        // is empty and selectedIds stays empty.
        if (loadDeck > 0) {
            detailCursor = deckStore.findById(loadDeck);
            try {
                // instanceof is false for null, so a list id with no row leaves both lists empty
                // instead of throwing.
                if (detailCursor instanceof Cursor) {
                    WordList selectedItem = new WordList(detailCursor);
                    loadData = selectedItem.getElementList();
                    loadIds = selectedItem.getElementIds();
                }
            } finally {
                // Closed in finally so a failure in WordList still releases the cursor.
                UiUtils.closeQuietly(detailCursor);
                detailCursor = null;
            }
        } else if (loadDeck == -98L || loadDeck == -99L) {
            loadData = new ArrayList<>();
            Cursor idsCursor = null;

            try {
                if (loadDeck == -98L) {
                    // Virtual deck -98
                    idsCursor = dataSource.fetchElementsToReviewToday2(0);

                    // Rewinding to -1 makes the first moveToNext land on row 0 even if the cursor
                    // was already moved; rows whose motId is 0 or negative are skipped, so motIds
                    // 12, 0, 7 give ["12", "7"].
                    idsCursor.moveToPosition(-1);
                    while (idsCursor.moveToNext()) {
                        long motIdValue = idsCursor.getLong(idsCursor.getColumnIndexOrThrow("motId"));
                        if (motIdValue > 0) {
                            loadData.add(String.valueOf(motIdValue));
                            loadIds.add(motIdValue);
                        }
                    }
                } else if (loadDeck == -99L) {
                    // Virtual deck -99
                    idsCursor = dataSource.fetchElementsToReviewToday2(1);

                    idsCursor.moveToPosition(-1);
                    while (idsCursor.moveToNext()) {
                        long motIdValue = idsCursor.getLong(idsCursor.getColumnIndexOrThrow("motId"));
                        if (motIdValue > 0) {
                            loadData.add(String.valueOf(motIdValue));
                            loadIds.add(motIdValue);
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(idsCursor);
            }
        } else if (Setup.forcedWordIds.size() > 0) {
            loadData = new ArrayList<>();
            loadIds = new ArrayList<>();
            for (int i = 0; i < Setup.forcedWordIds.size(); i++) {
                loadData.add(String.valueOf(Setup.forcedWordIds.get(i)));
                loadIds.add(((Number) Setup.forcedWordIds.get(i)).longValue());
            }
        }

        // selectedIds gets the row ids the vocabulary table returns for loadIds, so an id with no
        // vocabulary row stays in the returned strings but never enters selectedIds and is later
        // filtered out of due and random picks.
        if (loadData != null && !loadData.isEmpty()) {
            motCursor = repository.findByIds(loadIds, null);

            try {
                motCursor.moveToPosition(-1);
                if (motCursor.getCount() > 0) {
                    while (motCursor.moveToNext()) {
                        VocabWord item = new VocabWord(motCursor);
                        selectedIds.add(item.getRowId());
                    }
                }
            } finally {
                UiUtils.closeQuietly(motCursor);
                motCursor = null;
            }
        }

        return loadData;
    }

    // Collects new items up to the configured limit, resetting or inserting tracking rows when needed.
    public DeckResult selectNewItems(ArrayList<String> listIds, SharedPreferences preferences) {
        // Three passes fill up to maxNewItems: untouched new rows first, then rows that are reset,
        // then freshly inserted tracking rows. Each pass asks only for the shortfall left by the
        // earlier ones.
        ArrayList<Long> selectedNewIds = new ArrayList<>();

        int maxNewItems = 0;
        // skill_aimed 0 uses the recognition limit (default 10); any other value uses the writing
        // limit (default 5).
        if (preferences.getInt("skill_aimed", 0) == 0) {
            maxNewItems = preferences.getInt("vocabulary_test_setup_number_new_items_recognition", 10);
        } else {
            maxNewItems = preferences.getInt("vocabulary_test_setup_number_new_items_writing", 5);
        }

        newItemsCursor = dataSource.queryNewForIds(deckType, listIds, maxNewItems);

        try {
            newItemsCursor.moveToPosition(-1);
            if (newItemsCursor.getCount() > 0) {
                while (newItemsCursor.moveToNext()) {
                    ReviewProgress vocabItem = new ReviewProgress(newItemsCursor);
                    // The contains check keeps a word that appears in several rows from taking
                    // more than one slot.
                    if (!selectedNewIds.contains(vocabItem.getWordId())) {
                        selectedNewIds.add(vocabItem.getWordId());
                    }
                }
            }
        } finally {
            UiUtils.closeQuietly(newItemsCursor);
            newItemsCursor = null;
        }

        // Captured before any reset or insert, so pool_active_seed reports only what the first
        // pass found.
        int examSetSize = selectedNewIds.size();
        int resetCount = 0;
        int insertedCount = 0;

        // Example: limit 10 and 6 new rows found leaves 4, so at most 4 reset candidates are
        // requested.
        if (selectedNewIds.size() < maxNewItems) {
            int insufficientItems = maxNewItems - selectedNewIds.size();

            newItemsCursor = dataSource.queryResetForIds(deckType, listIds, insufficientItems);

            try {
                newItemsCursor.moveToPosition(-1);
                if (newItemsCursor.getCount() > 0) {
                    while (newItemsCursor.moveToNext()) {
                        ReviewProgress vocabItem = new ReviewProgress(newItemsCursor);

                        // A word already picked is neither reset nor counted twice; a duplicate
                        // row simply leaves the shortfall for the insert pass.
                        if (!selectedNewIds.contains(vocabItem.getWordId())) {
                            dataSource.resetByElementId(vocabItem.getWordId(), deckType);

                            selectedNewIds.add(vocabItem.getWordId());
                            resetCount++;
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(newItemsCursor);
                newItemsCursor = null;
            }
        }

        // Final pass: pendingWords gathers every word that already has a tracking row for
        // deckType, and only words of listIds with no row at all are inserted.
        if (selectedNewIds.size() < maxNewItems) {
            int insufficientItems = maxNewItems - selectedNewIds.size();

            reviewCursor = dataSource.queryByIds(deckType, listIds);

            ArrayList<Long> pendingWords = new ArrayList<>();
            try {
                reviewCursor.moveToPosition(-1);
                if (reviewCursor.getCount() > 0) {
                    while (reviewCursor.moveToNext()) {
                        ReviewProgress vocabItem = new ReviewProgress(reviewCursor);
                        if (!pendingWords.contains(vocabItem.getWordId())) {
                            pendingWords.add(vocabItem.getWordId());
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(reviewCursor);
                reviewCursor = null;
            }

            for (String item : listIds) {
                // Every entry of listIds must parse as a long; Long.valueOf throws
                // NumberFormatException otherwise.
                Long selectedWord = Long.valueOf(item);
                if (!pendingWords.contains(selectedWord) && insufficientItems > 0) {
                    long insertedIndex = dataSource.insertElement(selectedWord, deckType, 0, 2.5f, 0, 0, 0, 0.0f, 0);
                    // Only a positive row id counts as success; a failed insert leaves the slot
                    // open for the next word in listIds.
                    if (insertedIndex > 0) {
                        selectedNewIds.add(selectedWord);
                        insufficientItems--;
                        insertedCount++;
                    }
                }
            }
        }

        // Counts under fixed keys for the tracer; pool_new_today can be lower than limit_new_items
        // when the list runs out of words.
        Map<String, Integer> poolStats = new HashMap<>();
        poolStats.put("limit_new_items", maxNewItems);
        poolStats.put("pool_active_seed", examSetSize);
        poolStats.put("pool_reset", resetCount);
        poolStats.put("pool_new_inserted", insertedCount);
        poolStats.put("pool_new_today", selectedNewIds.size());
        poolStats.put("pool_selected_list", listIds.size());

        // Due count is 0 because this method selects new items only.
        return new DeckResult(selectedNewIds, poolStats, 0);
    }

    // Builds the quiz deck (due items + fallbacks) for the current session.
    public DeckResult buildDeck(long selectedDeck, ArrayList<String> selectedDeckData, int deckLimit, boolean isRandomQuizPossible, int complementary) {
        // Five buckets are filled separately and merged at the end in a fixed priority order, so
        // the order of these lists decides which words lead the deck.
        ArrayList<Long> dueVocab = new ArrayList<>();
        ArrayList<Long> fallbackVocab = new ArrayList<>();
        ArrayList<Long> notWellKnownVocab = new ArrayList<>();
        ArrayList<Long> randomVocab = new ArrayList<>();
        ArrayList<Long> fillVocab = new ArrayList<>();

        // Scheduled path: due words first, then optional fallbacks; the else branch below builds a
        // random quiz instead.
        if (!isRandomQuizPossible) {
            dueCursor = dataSource.fetchElementsToReviewTodayForIds(deckType, selectedDeckData);

            try {
                dueCursor.moveToPosition(-1);
                if (dueCursor.getCount() > 0) {
                    int dueVocabCount = 0;
                    // The count check stops the scan once deckLimit due words are taken, even if
                    // more rows remain.
                    while (dueCursor.moveToNext() && dueVocabCount < deckLimit) {
                        if (dueCursor instanceof Cursor) {
                            ReviewProgress currentRecord = new ReviewProgress(dueCursor);
                            // Words outside selectedIds are skipped here, so if loadDeckItems has
                            // not filled selectedIds no word can become due.
                            if (dueVocab.contains(currentRecord.getWordId()) || !selectedIds.contains(currentRecord.getWordId())) {
                                continue;
                            }

                            // A word is kept only when the vocabulary lookup returns exactly one
                            // row; a missing or duplicated entry is dropped.
                            Cursor checkWord = repository.findById(currentRecord.getWordId());
                            try {
                                if (checkWord != null && checkWord.getCount() == 1) {
                                    dueVocab.add(currentRecord.getWordId());
                                    dueVocabCount++;
                                }
                            } finally {
                                UiUtils.closeQuietly(checkWord);
                            }
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(dueCursor);
                dueCursor = null;
            }

            // Runs after the due filter, so any replacement of selectedIds by prepareDueList
            // affects only the later steps that read selectedIds.
            ArrayList<String> fallbackScopeData = prepareDueList(selectedDeck, selectedDeckData);

            // Caps how many candidate rows each fallback query returns, independent of deckLimit.
            int fallbackCandidateLimit = 300;

            // The fallback chain runs only when fallbacks are enabled and nothing is due. Each
            // priority recomputes remaining from the buckets already filled. Example: deckLimit 20
            // and 8 shaky words leave 12 for learned-today words; 5 of those leave 7 for the third
            // query.
            if (fallbackEnabled && dueVocab.size() == 0) {
                eventLogger.logDecision(sessionTag, "fallback_due_empty", "next", "not_well_known");
                int remaining = deckLimit - dueVocab.size();
                // Priority 1: items not well known
                if (remaining > 0) {
                    fallbackCursor = dataSource.queryShakyForIds(deckType, fallbackScopeData, fallbackCandidateLimit, true);
                    try {
                        if (fallbackCursor != null) {
                            fallbackCursor.moveToPosition(-1);
                            if (fallbackCursor.getCount() > 0) {
                                // remaining is checked before each read, so the loop stops as soon
                                // as the deck is full.
                                while (fallbackCursor.moveToNext() && remaining > 0) {
                                    ReviewProgress currentRecord = new ReviewProgress(fallbackCursor);
                                    if (notWellKnownVocab.contains(currentRecord.getWordId()) || dueVocab.contains(currentRecord.getWordId())) {
                                        continue;
                                    }
                                    notWellKnownVocab.add(currentRecord.getWordId());
                                    remaining--;
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(fallbackCursor);
                        fallbackCursor = null;
                    }
                }

                // Recomputed from the bucket sizes rather than carried over, so skipped duplicates
                // never reduce the count.
                remaining = deckLimit - dueVocab.size() - notWellKnownVocab.size();
                // Priority 2: items learned today
                if (remaining > 0) {
                    learnedCursor = dataSource.queryAnsweredTodayForIds(deckType, fallbackScopeData);
                    try {
                        if (learnedCursor != null) {
                            learnedCursor.moveToPosition(-1);
                            if (learnedCursor.getCount() > 0) {
                                while (learnedCursor.moveToNext() && remaining > 0) {
                                    ReviewProgress currentRecord = new ReviewProgress(learnedCursor);
                                    // A word already placed in a higher-priority bucket is
                                    // skipped, so each word lands in only one bucket.
                                    if (fallbackVocab.contains(currentRecord.getWordId()) || dueVocab.contains(currentRecord.getWordId()) || notWellKnownVocab.contains(currentRecord.getWordId())) {
                                        continue;
                                    }
                                    fallbackVocab.add(currentRecord.getWordId());
                                    remaining--;
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(learnedCursor);
                        learnedCursor = null;
                    }
                }

                remaining = deckLimit - dueVocab.size() - fallbackVocab.size() - notWellKnownVocab.size();
                // Priority 3: random candidates
                if (remaining > 0) {
                    // This third priority fills randomVocab, which the prefer-random and
                    // virtual-deck steps below extend.
                    randomCursor = dataSource.queryDueForReviewForIds(deckType, fallbackScopeData, fallbackCandidateLimit);
                    try {
                        if (randomCursor != null) {
                            randomCursor.moveToPosition(-1);
                            if (randomCursor.getCount() > 0) {
                                while (randomCursor.moveToNext() && remaining > 0) {
                                    ReviewProgress currentRecord = new ReviewProgress(randomCursor);
                                    if (fallbackVocab.contains(currentRecord.getWordId()) || dueVocab.contains(currentRecord.getWordId()) || notWellKnownVocab.contains(currentRecord.getWordId())) {
                                        continue;
                                    }
                                    if (randomVocab.contains(currentRecord.getWordId())) {
                                        continue;
                                    }
                                    randomVocab.add(currentRecord.getWordId());
                                    remaining--;
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(randomCursor);
                        randomCursor = null;
                    }
                }
            }

            // Runs whenever preferRandom is set and nothing is due, whether or not the fallback
            // chain ran. Unlike the fallback queries it also drops words outside selectedIds.
            // remaining subtracts all four buckets, so it adds nothing once the fallbacks filled
            // the deck.
            if (preferRandom && dueVocab.size() == 0) {
                if (notWellKnownVocab.size() == 0) {
                    eventLogger.logDecision(sessionTag, "fallback_not_well_known_empty", "next", "prefer_random");
                }
                int remaining = deckLimit - dueVocab.size() - fallbackVocab.size() - notWellKnownVocab.size() - randomVocab.size();
                // Random candidates restricted to the selected word ids
                if (remaining > 0) {
                    // Up to 1000 rows are fetched because many may be rejected by the selectedIds
                    // filter.
                    randomCursor = dataSource.queryRepeatedForIds(deckType, fallbackScopeData, 1000);
                    try {
                        if (randomCursor != null && randomCursor.getCount() > 0) {
                            randomCursor.moveToPosition(-1);
                            while (randomCursor.moveToNext() && remaining > 0) {
                                if (randomCursor instanceof Cursor) {
                                    ReviewProgress currentRecord = new ReviewProgress(randomCursor);
                                    if (randomVocab.contains(currentRecord.getWordId())
                                            || dueVocab.contains(currentRecord.getWordId())
                                            || fallbackVocab.contains(currentRecord.getWordId())
                                            || notWellKnownVocab.contains(currentRecord.getWordId())
                                            || !selectedIds.contains(currentRecord.getWordId())) {
                                        continue;
                                    }
                                    randomVocab.add(currentRecord.getWordId());
                                    remaining--;
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(randomCursor);
                        randomCursor = null;
                    }
                }
            }
            // Last resort for the virtual decks: the pool query is not limited to
            // fallbackScopeData. If remaining is already 0 the query still runs but the loop takes
            // nothing.
            if (dueVocab.size() == 0 && (selectedDeck == -98L || selectedDeck == -99L)) {
                int remaining = deckLimit - dueVocab.size() - fallbackVocab.size() - notWellKnownVocab.size() - randomVocab.size();
                // Last fallback for the virtual decks (-98/-99)
                poolCursor = dataSource.queryDueForReview(deckType, 500);
                try {
                    if (poolCursor != null) {
                        poolCursor.moveToPosition(-1);
                        if (poolCursor.getCount() > 0) {
                            while (poolCursor.moveToNext() && remaining > 0) {
                                ReviewProgress currentRecord = new ReviewProgress(poolCursor);
                                // learned-today words are not checked here; the merge below
                                // removes any such duplicate.
                                if (notWellKnownVocab.contains(currentRecord.getWordId()) || randomVocab.contains(currentRecord.getWordId()) || dueVocab.contains(currentRecord.getWordId())) {
                                    continue;
                                }
                                randomVocab.add(currentRecord.getWordId());
                                remaining--;
                            }
                        }
                    }
                } finally {
                    UiUtils.closeQuietly(poolCursor);
                    poolCursor = null;
                }
            }
        } else {
            //random quiz
            int candidateCount = deckType == 1 ? 100 : 200;

            ArrayList<Long> candidatePool = new ArrayList<>();
            ArrayList<Long> lastSelection = new ArrayList<>();

            // Load pool candidate ids for the selected deck
            if (isSpecialDeck(selectedDeck)) {
                poolCursor = dataSource.queryRandomElements(deckType, 1000);
            } else {
                poolCursor = dataSource.queryRandomElementsForIds(deckType, selectedDeckData, 1000);
            }
            try {
                if (poolCursor != null && poolCursor.getCount() > 0) {
                    poolCursor.moveToPosition(-1);
                    while (poolCursor.moveToNext()) {
                        ReviewProgress currentRecord = new ReviewProgress(poolCursor);
                        if (!candidatePool.contains(currentRecord.getWordId())) {
                            candidatePool.add(currentRecord.getWordId());
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(poolCursor);
                poolCursor = null;
            }

            // Load the random pool ids for the selected deck
            if (FlagUtils.isOne(complementary)) {
                lastSelection = resolveCandidates(selectedDeck, selectedDeckData);
            } else {
                if (isSpecialDeck(selectedDeck)) {
                    poolCursor = dataSource.queryPrioritized(deckType, 1000);
                } else {
                    poolCursor = dataSource.queryPrioritizedForIds(deckType, selectedDeckData, 1000);
                }
                try {
                    if (poolCursor != null && poolCursor.getCount() > 0) {
                        poolCursor.moveToPosition(-1);
                        while (poolCursor.moveToNext()) {
                            ReviewProgress currentRecord = new ReviewProgress(poolCursor);
                            if (!lastSelection.contains(currentRecord.getWordId())) {
                                lastSelection.add(currentRecord.getWordId());
                            }
                        }
                    }
                } finally {
                    UiUtils.closeQuietly(poolCursor);
                    poolCursor = null;
                }
            }

            // candidatePool, the second list and the target count are handed to
            // IdListUtils.selectIds; only this path fills fillVocab.
            fillVocab.addAll(IdListUtils.selectIds(candidatePool, lastSelection, candidateCount));
        }

        // Merge order is due, not well known, learned today, random, fill; the contains check
        // keeps the first occurrence, so a word is placed by its highest-priority bucket.
        ArrayList<Long> deckData = new ArrayList<>();

        for (Long item : dueVocab) {
            if (!deckData.contains(item)) {
                deckData.add(item);
            }
        }

        for (Long item : notWellKnownVocab) {
            if (!deckData.contains(item)) {
                deckData.add(item);
            }
        }

        for (Long item : fallbackVocab) {
            if (!deckData.contains(item)) {
                deckData.add(item);
            }
        }

        for (Long item : randomVocab) {
            if (!deckData.contains(item)) {
                deckData.add(item);
            }
        }

        for (Long item : fillVocab) {
            if (!deckData.contains(item)) {
                deckData.add(item);
            }
        }

        // Key names differ from the bucket names: fillVocab is reported as pool_force_repeat and
        // fallbackVocab as pool_learned_today.
        Map<String, Integer> poolStats = new HashMap<>();
        poolStats.put("deck_pre_size", deckData.size());
        poolStats.put("pool_due", dueVocab.size());
        poolStats.put("pool_force_repeat", fillVocab.size());
        poolStats.put("pool_learned_today", fallbackVocab.size());
        poolStats.put("pool_not_well_known", notWellKnownVocab.size());
        poolStats.put("pool_random_candidates", randomVocab.size());
        poolStats.put("pool_selected_list", selectedDeckData.size());

        // dueCount is the number of due words; in random mode it is always 0.
        return new DeckResult(deckData, poolStats, dueVocab.size());
    }

    /**
     * True only for the two virtual deck ids, -98 and -99.
     */
    public boolean isSpecialDeck(long selectedDeck) {
        return selectedDeck == -98L || selectedDeck == -99L;
    }

    /**
     * Resolution order: a virtual deck uses every vocabulary row id, then a copy of selectedIds if
     * it has any, then the parsed deck strings. The copy keeps callers from changing selectedIds
     * through the returned list.
     */
    public final ArrayList<Long> resolveCandidates(long selectedDeck, ArrayList<String> selectedDeckData) {
        if (isSpecialDeck(selectedDeck)) {
            return loadAllCardIds();
        }
        if (selectedIds != null && !selectedIds.isEmpty()) {
            return new ArrayList<>(selectedIds);
        }
        return IdListUtils.parseIds(selectedDeckData);
    }

    /**
     * Reads the _id column of every vocabulary row, dropping ids of 0 or below and repeats; an
     * empty table or a null cursor gives an empty list.
     */
    public final ArrayList<Long> loadAllCardIds() {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = repository.queryAll(null);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int idColumn = cursor.getColumnIndexOrThrow("_id");
                    long id = cursor.getLong(idColumn);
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

    // Word ids of the pool, mapped to vocabulary row ids.
    public final ArrayList<Long> loadPoolMotIds() {
        // Tracking word ids of up to 1000 random rows, with non-positive ids and duplicates
        // dropped before mapping; an empty pool returns early from toMotIds without a vocabulary
        // query.
        ArrayList<Long> poolWordIds = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = dataSource.queryRandomElements(deckType, 1000);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    ReviewProgress item = new ReviewProgress(cursor);
                    long wordId = item.getWordId();
                    if (wordId > 0 && !poolWordIds.contains(wordId)) {
                        poolWordIds.add(wordId);
                    }
                }
            }
        } finally {
            UiUtils.closeQuietly(cursor);
        }
        return toMotIds(poolWordIds);
    }

    /**
     * Null or empty input returns an empty list without querying. Otherwise each row the
     * vocabulary table returns for the ids gives its row id. Null, non-positive and repeated ids
     * are dropped, so the result can be shorter than the input.
     */
    public final ArrayList<Long> toMotIds(ArrayList<Long> wordIds) {
        ArrayList<Long> motIds = new ArrayList<>();
        if (wordIds == null || wordIds.isEmpty()) {
            return motIds;
        }

        Cursor cursor = null;
        try {
            cursor = repository.findByIds(wordIds, null);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    VocabWord item = new VocabWord(cursor);
                    if (item.getRowId() != null && item.getRowId() > 0 && !motIds.contains(item.getRowId())) {
                        motIds.add(item.getRowId());
                    }
                }
            }
        } finally {
            UiUtils.closeQuietly(cursor);
        }

        return motIds;
    }

    /**
     * Only a virtual deck with null or empty data is replaced by the pool ids, and then
     * selectedIds is overwritten with the same ids as a side effect. Any other call returns the
     * given list object itself.
     */
    public final ArrayList<String> prepareDueList(long selectedDeck, ArrayList<String> selectedDeckData) {
        if (isSpecialDeck(selectedDeck) && (selectedDeckData == null || selectedDeckData.isEmpty())) {
            ArrayList<Long> poolIds = loadPoolMotIds();
            selectedIds = new ArrayList<>(poolIds);
            return toStringList(poolIds);
        }
        return selectedDeckData;
    }

    /**
     * Null input and null elements are tolerated; [3, null, 9] becomes ["3", "9"].
     */
    public final ArrayList<String> toStringList(ArrayList<Long> ids) {
        ArrayList<String> values = new ArrayList<>();
        if (ids == null) {
            return values;
        }
        for (Long id : ids) {
            if (id != null) {
                values.add(String.valueOf(id));
            }
        }
        return values;
    }

    /**
     * Result holder: the ordered word ids, named counts for logging, and how many ids came from
     * the due bucket.
     */
    public static final class DeckResult {
        public final ArrayList<Long> items;
        public final Map<String, Integer> stats;
        public final int dueCount;

        public DeckResult(ArrayList<Long> items, Map<String, Integer> stats, int dueCount) {
            this.items = items;
            this.stats = stats;
            this.dueCount = dueCount;
        }
    }
}
