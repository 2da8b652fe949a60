/*
 * Builds the list of radical ids for a radicals quiz session from cursors returned by a
 * RadicalDao, using two list adapters to expand list ids into radical ids. selectNewItems fills up
 * to a count read from preferences, in three stages: ids from queryNewForIds, ids that are reset,
 * and ids from the selected list that get fresh progress rows inserted. buildDeck either starts
 * from due items topped up by several fallback queries or, with advanced options, takes a
 * forced-repeat selection; it then merges the groups in a fixed order without duplicates. Both
 * return a QuizDeck holding the ids, a map of per-stage counts and a due count. Each cursor field
 * holds a query only while it is read, and is closed and set back to null in a finally block.
 */
package com.dorrevio.android.jasensei.modules.radicals.quiz.activities;

import android.content.SharedPreferences;
import android.database.Cursor;

import app.database.RadicalDao;
import app.database.RadicalsDbAdapter;
import app.database.RadicalsListsDbAdapter;
import app.display.UiUtils;
import app.ids.FlagUtils;
import app.ids.IdListUtils;
import app.kanji.RadicalProgress;
import app.kanji.RadicalSet;
import app.trace.QuizTracer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Selects the deck for the radicals quiz.
 */
public final class RadicalsQuizDeckBuilder {

    /**
     * Source of every progress query, and of the reset and insert writes done by selectNewItems.
     */
    public final RadicalDao queries;
    /**
     * Used only by getRadicalIdsForList, to load the contents of a list with a positive id.
     */
    public final RadicalsListsDbAdapter lists;
    /**
     * Read by getAllRadicalIds, which takes the _id column of every row from its queryAll.
     */
    public final RadicalsDbAdapter selectedListSource;
    /**
     * Skill passed to every query and write; buildDeck's advanced branch also uses it to choose a
     * repeat limit of 100 for skill 1 and 200 for any other skill.
     */
    public final int skillType;
    /**
     * When true and nothing is due, buildDeck tops the deck up with three further queries.
     */
    public final boolean fallbackEnabled;
    /**
     * When true and nothing is due, buildDeck adds one more top-up from queryRepeatedForIds,
     * whether or not fallbackEnabled is set.
     */
    public final boolean preferRandom;
    /**
     * Receives logDecision calls tagged with trackingTag when buildDeck takes a fallback path.
     */
    public final QuizTracer tracker;
    public final String trackingTag;

    /**
     * Each cursor field is assigned just before it is read, then closed and reset to null in the
     * finally block of the method that opened it.
     */
    public Cursor newItemsCursor;
    public Cursor newItemsPoolCursor;
    public Cursor newItemsFallbackCursor;
    public Cursor repeatCursor;
    public Cursor pendingCursor;
    public Cursor fallbackCursor;
    public Cursor notWellKnownCursor;
    public Cursor randomCursor;

    public RadicalsQuizDeckBuilder(RadicalDao queries, RadicalsListsDbAdapter lists, RadicalsDbAdapter selectedListSource,
            int skillType, boolean fallbackEnabled, boolean preferRandom, QuizTracer tracker, String trackingTag) {
        this.queries = queries;
        this.lists = lists;
        this.selectedListSource = selectedListSource;
        this.skillType = skillType;
        this.fallbackEnabled = fallbackEnabled;
        this.preferRandom = preferRandom;
        this.tracker = tracker;
        this.trackingTag = trackingTag;
    }

    /**
     * Result of a build: items are radical ids in quiz order, stats maps count names to integers,
     * and dueCount is the size of the due group (0 in new-items mode).
     */
    public static final class QuizDeck {

        public final ArrayList items;
        public final Map stats;
        public final int dueCount;

        public QuizDeck(ArrayList items, Map stats, int dueCount) {
            this.items = items;
            this.stats = stats;
            this.dueCount = dueCount;
        }
    }

    /**
     * New items mode: seed from the active pool, reset items, then insert new items up to the configured limit.
     */
    public QuizDeck selectNewItems(ArrayList selectedList, SharedPreferences prefs) {
        // Radical ids collected across all three stages; a contains check before each add keeps
        // every id once.
        ArrayList newItems = new ArrayList<>();
        int numberOfNewItems;
        // A skill preference of 0 reads the recognition count and any other value reads the
        // writing count; both default to 5.
        if (prefs.getInt("radicals_skill_aimed", 0) == 0) {
            numberOfNewItems = prefs.getInt("radicals_test_setup_number_new_items_recognition", 5);
        } else {
            numberOfNewItems = prefs.getInt("radicals_test_setup_number_new_items_writing", 5);
        }

        // Stage 1 takes ids from queryNewForIds and passes it the target count.
        newItemsFallbackCursor = queries.queryNewForIds(skillType, selectedList, numberOfNewItems);
        try {
            // Rewinding to -1 makes the moveToNext loop start at the first row, whatever the
            // cursor's position was.
            newItemsFallbackCursor.moveToPosition(-1);
            if (newItemsFallbackCursor.getCount() > 0) {
                while (newItemsFallbackCursor.moveToNext()) {
                    RadicalProgress radProgress = new RadicalProgress(newItemsFallbackCursor);
                    if (!newItems.contains(radProgress.getRadicalId())) {
                        newItems.add(radProgress.getRadicalId());
                    }
                }
            }
        } finally {
            UiUtils.closeQuietly(newItemsFallbackCursor);
            newItemsFallbackCursor = null;
        }
        // Count from stage 1 alone, reported later as pool_active_seed.
        int poolActiveSeed = newItems.size();

        int poolReset = 0;
        // Stage 2 asks only for the shortfall. For example, with a target of 5 and 2 ids from
        // stage 1, queryResetForIds is asked for 3.
        if (newItems.size() < numberOfNewItems) {
            int remainingNew = numberOfNewItems - newItems.size();
            newItemsFallbackCursor = queries.queryResetForIds(skillType, selectedList, remainingNew);
            try {
                newItemsFallbackCursor.moveToPosition(-1);
                if (newItemsFallbackCursor.getCount() > 0) {
                    while (newItemsFallbackCursor.moveToNext()) {
                        RadicalProgress radProgress = new RadicalProgress(newItemsFallbackCursor);
                        if (!newItems.contains(radProgress.getRadicalId())) {
                            // The progress row is reset before its id is taken, and only for ids
                            // not yet collected, so a repeated row causes no second reset.
                            queries.resetByElementId(radProgress.getRadicalId(), skillType);
                            newItems.add(radProgress.getRadicalId());
                            poolReset++;
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(newItemsFallbackCursor);
                newItemsFallbackCursor = null;
            }
        }

        int poolNewInserted = 0;
        // Stage 3 runs only if the deck is still short, and inserts progress rows for selected ids
        // that do not have one yet.
        if (newItems.size() < numberOfNewItems) {
            int remainingNew = numberOfNewItems - newItems.size();
            // Every existing progress row for the selected ids is read first, so ids that already
            // have a row are not inserted.
            newItemsPoolCursor = queries.queryByIds(skillType, selectedList);
            ArrayList learnedInList = new ArrayList<>();
            try {
                newItemsPoolCursor.moveToPosition(-1);
                if (newItemsPoolCursor.getCount() > 0) {
                    while (newItemsPoolCursor.moveToNext()) {
                        RadicalProgress radProgress = new RadicalProgress(newItemsPoolCursor);
                        if (!learnedInList.contains(radProgress.getRadicalId())) {
                            learnedInList.add(radProgress.getRadicalId());
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(newItemsPoolCursor);
                newItemsPoolCursor = null;
            }

            // selectedList must hold numeric strings, because Long.valueOf throws
            // NumberFormatException otherwise. Continuing the example: if stage 2 added 1,
            // remainingNew is 2, so the first two list ids without a row are inserted and later
            // ids are skipped once it reaches 0.
            for (String id : (ArrayList<String>) selectedList) {
                long radicalId = Long.valueOf(id);
                if (!learnedInList.contains(radicalId) && remainingNew > 0) {
                    long rowId = queries.insertElement(radicalId, skillType, 0, 2.5f, 0, 0, 0, 0f, 0);
                    // A row id of 0 or less counts as a failed insert: the id is not added and the
                    // place stays open for the next candidate.
                    if (rowId > 0) {
                        newItems.add(radicalId);
                        remainingNew--;
                        poolNewInserted++;
                    }
                }
            }
        }

        // The stats record the target and each stage's count; pool_new_today is the final number
        // of ids.
        Map stats = new HashMap<>();
        stats.put("limit_new_items", numberOfNewItems);
        stats.put("pool_active_seed", poolActiveSeed);
        stats.put("pool_reset", poolReset);
        stats.put("pool_new_inserted", poolNewInserted);
        stats.put("pool_new_today", newItems.size());
        stats.put("pool_selected_list", selectedList.size());

        // No items are counted as due in this mode, so dueCount is 0.
        return new QuizDeck(newItems, stats, 0);
    }

    /**
     * Regular test mode: pending items and fallbacks, or forced repeats when advanced options are on.
     */
    public QuizDeck buildDeck(long selectedListId, ArrayList selectedList, int nbQuestions, boolean advancedOptionsPreference,
            int repeatSkillType) {
        // These groups are merged later in this order: pendingRadicals, notWellKnownRadicals,
        // greatEasinessFactorRadicals, randomRadicals, repeatRadicals. An id keeps only its place
        // in the first group that holds it.
        ArrayList pendingRadicals = new ArrayList<>();
        ArrayList notWellKnownRadicals = new ArrayList<>();
        ArrayList greatEasinessFactorRadicals = new ArrayList<>();
        ArrayList randomRadicals = new ArrayList<>();
        ArrayList repeatRadicals = new ArrayList<>();

        // Without advanced options the deck starts from due items; with them, only the
        // forced-repeat branch runs.
        if (!advancedOptionsPreference) {
            // Pending items.
            pendingCursor = queries.fetchElementsToReviewTodayForIds(skillType, selectedList);
            try {
                pendingCursor.moveToPosition(-1);
                int cpt = 0;
                if (pendingCursor.getCount() > 0) {
                    // Reading stops after nbQuestions distinct ids, so the due group never exceeds
                    // the question count; a repeated id does not advance cpt.
                    while (pendingCursor.moveToNext() && cpt < nbQuestions) {
                        if (pendingCursor instanceof Cursor) {
                            RadicalProgress radProgress = new RadicalProgress(pendingCursor);
                            if (!pendingRadicals.contains(radProgress.getRadicalId())) {
                                pendingRadicals.add(radProgress.getRadicalId());
                                cpt++;
                            }
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(pendingCursor);
                pendingCursor = null;
            }

            // For a special list with an empty selection, this swaps in the learned ids as
            // strings, so the fallback queries below can still filter by ids.
            ArrayList poolSelection = resolveSelection(selectedListId, selectedList);

            // Fallbacks when nothing is pending.
            if (fallbackEnabled && pendingRadicals.size() == 0) {
                tracker.logDecision(trackingTag, "fallback_due_empty", "next", "not_well_known");
                int remaining = nbQuestions - pendingRadicals.size();
                if (remaining > 0) {
                    fallbackCursor = queries.queryShakyForIds(skillType, poolSelection, 300, true);
                    try {
                        if (fallbackCursor != null) {
                            fallbackCursor.moveToPosition(-1);
                            if (fallbackCursor.getCount() > 0) {
                                while (fallbackCursor.moveToNext() && remaining > 0) {
                                    RadicalProgress radProgress = new RadicalProgress(fallbackCursor);
                                    // An id that is already due or already taken is skipped
                                    // without using up a place, so each id lands in one group.
                                    if (!notWellKnownRadicals.contains(radProgress.getRadicalId())
                                            && !pendingRadicals.contains(radProgress.getRadicalId())) {
                                        notWellKnownRadicals.add(radProgress.getRadicalId());
                                        remaining--;
                                    }
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(fallbackCursor);
                        fallbackCursor = null;
                    }
                }

                // The count is recomputed from the group sizes rather than carried over, so it
                // also covers the case where the first query was skipped.
                remaining = nbQuestions - pendingRadicals.size() - notWellKnownRadicals.size();
                if (remaining > 0) {
                    notWellKnownCursor = queries.queryAnsweredTodayForIds(skillType, poolSelection);
                    try {
                        if (notWellKnownCursor != null) {
                            notWellKnownCursor.moveToPosition(-1);
                            if (notWellKnownCursor.getCount() > 0) {
                                while (notWellKnownCursor.moveToNext() && remaining > 0) {
                                    RadicalProgress radProgress = new RadicalProgress(notWellKnownCursor);
                                    if (!greatEasinessFactorRadicals.contains(radProgress.getRadicalId())
                                            && !pendingRadicals.contains(radProgress.getRadicalId())
                                            && !notWellKnownRadicals.contains(radProgress.getRadicalId())) {
                                        greatEasinessFactorRadicals.add(radProgress.getRadicalId());
                                        remaining--;
                                    }
                                }
                            }
                        }
                    } finally {
                        UiUtils.closeQuietly(notWellKnownCursor);
                        notWellKnownCursor = null;
                    }
                }

                remaining = nbQuestions - pendingRadicals.size() - notWellKnownRadicals.size() - greatEasinessFactorRadicals.size();
                if (remaining > 0) {
                    randomCursor = queries.queryDueForReviewForIds(skillType, poolSelection, 300);
                    try {
                        if (randomCursor != null) {
                            randomCursor.moveToPosition(-1);
                            if (randomCursor.getCount() > 0) {
                                while (randomCursor.moveToNext() && remaining > 0) {
                                    RadicalProgress radProgress = new RadicalProgress(randomCursor);
                                    if (!greatEasinessFactorRadicals.contains(radProgress.getRadicalId())
                                            && !pendingRadicals.contains(radProgress.getRadicalId())
                                            && !notWellKnownRadicals.contains(radProgress.getRadicalId())
                                            && !randomRadicals.contains(radProgress.getRadicalId())) {
                                        randomRadicals.add(radProgress.getRadicalId());
                                        remaining--;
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

            // If the fallback stages already filled nbQuestions, remaining is 0 and the repeated
            // query below is not run.
            if (preferRandom && pendingRadicals.size() == 0) {
                if (notWellKnownRadicals.size() == 0) {
                    // This is logged whenever the shaky group is empty here, including when
                    // fallbackEnabled is false and that stage never ran.
                    tracker.logDecision(trackingTag, "fallback_not_well_known_empty", "next", "prefer_random");
                }
                int remaining = nbQuestions - pendingRadicals.size() - greatEasinessFactorRadicals.size() - notWellKnownRadicals.size() - randomRadicals.size();
                if (remaining > 0) {
                    // Reuses randomCursor, which the due-for-review stage has already closed and
                    // set to null.
                    randomCursor = queries.queryRepeatedForIds(skillType, poolSelection, 1000);
                    try {
                        if (randomCursor != null && randomCursor.getCount() > 0) {
                            randomCursor.moveToPosition(-1);
                            while (randomCursor.moveToNext() && remaining > 0) {
                                if (randomCursor instanceof Cursor) {
                                    RadicalProgress radProgress = new RadicalProgress(randomCursor);
                                    if (!randomRadicals.contains(radProgress.getRadicalId())
                                            && !pendingRadicals.contains(radProgress.getRadicalId())
                                            && !greatEasinessFactorRadicals.contains(radProgress.getRadicalId())
                                            && !notWellKnownRadicals.contains(radProgress.getRadicalId())) {
                                        randomRadicals.add(radProgress.getRadicalId());
                                        remaining--;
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

            // Special lists with nothing pending: fill the remaining places.
            if (pendingRadicals.size() == 0 && (selectedListId == -98 || selectedListId == -99)) {
                int remaining = nbQuestions - pendingRadicals.size() - greatEasinessFactorRadicals.size() - notWellKnownRadicals.size() - randomRadicals.size();
                repeatCursor = queries.queryDueForReview(skillType, 500);
                try {
                    if (repeatCursor != null) {
                        repeatCursor.moveToPosition(-1);
                        if (repeatCursor.getCount() > 0) {
                            while (repeatCursor.moveToNext() && remaining > 0) {
                                RadicalProgress radProgress = new RadicalProgress(repeatCursor);
                                if (!notWellKnownRadicals.contains(radProgress.getRadicalId())
                                        && !randomRadicals.contains(radProgress.getRadicalId())
                                        && !pendingRadicals.contains(radProgress.getRadicalId())) {
                                    randomRadicals.add(radProgress.getRadicalId());
                                    remaining--;
                                }
                            }
                        }
                    }
                } finally {
                    UiUtils.closeQuietly(repeatCursor);
                    repeatCursor = null;
                }
            }
        } else {
            // Advanced option: force repeat of items studied today.
            int limitToAddRecognition;
            // Repeat limit passed to IdListUtils.selectIds: 100 when skillType is 1, otherwise
            // 200.
            if (skillType == 1) {
                limitToAddRecognition = 100;
            } else {
                limitToAddRecognition = 200;
            }

            ArrayList forceRepeatRadicalsRecognition = new ArrayList<>();
            ArrayList forceRepeatRadicalsWriting = new ArrayList<>();

            // Special lists query without the id filter; other lists restrict the query to
            // selectedList.
            if (isSpecialList(selectedListId)) {
                repeatCursor = queries.queryRandomElements(skillType, 1000);
            } else {
                repeatCursor = queries.queryRandomElementsForIds(skillType, selectedList, 1000);
            }
            try {
                if (repeatCursor != null && repeatCursor.getCount() > 0) {
                    repeatCursor.moveToPosition(-1);
                    while (repeatCursor.moveToNext()) {
                        RadicalProgress radProgress = new RadicalProgress(repeatCursor);
                        if (!forceRepeatRadicalsRecognition.contains(radProgress.getRadicalId())) {
                            forceRepeatRadicalsRecognition.add(radProgress.getRadicalId());
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(repeatCursor);
                repeatCursor = null;
            }

            // When FlagUtils.isOne holds for repeatSkillType, the second list is the list's full
            // id set from resolveRadicalIds instead of the prioritized query.
            if (FlagUtils.isOne(repeatSkillType)) {
                forceRepeatRadicalsWriting = resolveRadicalIds(selectedListId, selectedList);
            } else {
                if (isSpecialList(selectedListId)) {
                    repeatCursor = queries.queryPrioritized(skillType, 1000);
                } else {
                    repeatCursor = queries.queryPrioritizedForIds(skillType, selectedList, 1000);
                }
                try {
                    if (repeatCursor != null && repeatCursor.getCount() > 0) {
                        repeatCursor.moveToPosition(-1);
                        while (repeatCursor.moveToNext()) {
                            RadicalProgress radProgress = new RadicalProgress(repeatCursor);
                            if (!forceRepeatRadicalsWriting.contains(radProgress.getRadicalId())) {
                                forceRepeatRadicalsWriting.add(radProgress.getRadicalId());
                            }
                        }
                    }
                } finally {
                    UiUtils.closeQuietly(repeatCursor);
                    repeatCursor = null;
                }
            }

            // Only the ids that IdListUtils.selectIds returns for the two lists and the limit
            // become the repeat group.
            repeatRadicals.addAll(IdListUtils.selectIds(forceRepeatRadicalsRecognition, forceRepeatRadicalsWriting, limitToAddRecognition));
        }

        ArrayList radicalsList = new ArrayList<>();

        // Merge in priority order without duplicates.
        for (Long radicalId : (ArrayList<Long>) pendingRadicals) {
            if (!radicalsList.contains(radicalId)) radicalsList.add(radicalId);
        }
        for (Long radicalId : (ArrayList<Long>) notWellKnownRadicals) {
            if (!radicalsList.contains(radicalId)) radicalsList.add(radicalId);
        }
        for (Long radicalId : (ArrayList<Long>) greatEasinessFactorRadicals) {
            if (!radicalsList.contains(radicalId)) radicalsList.add(radicalId);
        }
        for (Long radicalId : (ArrayList<Long>) randomRadicals) {
            if (!radicalsList.contains(radicalId)) radicalsList.add(radicalId);
        }
        for (Long radicalId : (ArrayList<Long>) repeatRadicals) {
            if (!radicalsList.contains(radicalId)) radicalsList.add(radicalId);
        }

        // deck_pre_size is the size after merging; the pool_* values are group sizes before
        // merging.
        Map stats = new HashMap<>();
        stats.put("deck_pre_size", radicalsList.size());
        stats.put("pool_due", pendingRadicals.size());
        stats.put("pool_force_repeat", repeatRadicals.size());
        stats.put("pool_learned_today", greatEasinessFactorRadicals.size());
        stats.put("pool_not_well_known", notWellKnownRadicals.size());
        stats.put("pool_random_candidates", randomRadicals.size());
        stats.put("pool_selected_list", selectedList.size());
        // The due count is the size of the due group, which is 0 on the advanced branch.
        return new QuizDeck(radicalsList, stats, pendingRadicals.size());
    }

    /**
     * Keeps positive _id values once each, in row order. getColumnIndexOrThrow throws
     * IllegalArgumentException if the cursor has no _id column.
     */
    public final ArrayList getAllRadicalIds() {
        ArrayList ids = new ArrayList<>();
        Cursor allCursor = null;
        try {
            allCursor = selectedListSource.queryAll();
            if (allCursor != null) {
                allCursor.moveToPosition(-1);
                while (allCursor.moveToNext()) {
                    long radicalId = allCursor.getLong(allCursor.getColumnIndexOrThrow("_id"));
                    if (radicalId > 0 && !ids.contains(radicalId)) {
                        ids.add(radicalId);
                    }
                }
            }
        } finally {
            UiUtils.closeQuietly(allCursor);
        }
        return ids;
    }

    /**
     * Collects positive ids, once each, from queryRandomElements for this skill with a limit of
     * 1000; resolveSelection turns them into strings.
     */
    public final ArrayList getLearnedRadicalIds() {
        ArrayList ids = new ArrayList<>();
        Cursor learnedCursor = null;
        try {
            learnedCursor = queries.queryRandomElements(skillType, 1000);
            if (learnedCursor != null) {
                learnedCursor.moveToPosition(-1);
                while (learnedCursor.moveToNext()) {
                    RadicalProgress radProgress = new RadicalProgress(learnedCursor);
                    if (radProgress.getRadicalId() > 0 && !ids.contains(radProgress.getRadicalId())) {
                        ids.add(radProgress.getRadicalId());
                    }
                }
            }
        } finally {
            UiUtils.closeQuietly(learnedCursor);
        }
        return ids;
    }

    /**
     * True when some radical of the list is due for review today in this builder's skill.
     */
    public boolean hasPendingReviews(long listId) {
        // The ids come from getRadicalIdsForList, so an id of 0 or an unlisted negative id yields
        // an empty list.
        pendingCursor = queries.fetchElementsToReviewTodayForIds(skillType, getRadicalIdsForList(listId));
        try {
            // The count is evaluated before the finally block closes the cursor, so the returned
            // value is already fixed when the close happens.
            return pendingCursor != null && pendingCursor.getCount() > 0;
        } finally {
            UiUtils.closeQuietly(pendingCursor);
            pendingCursor = null;
        }
    }

    /**
     * In this builder, -98 and -99 are the only ids treated as special lists.
     */
    public boolean isSpecialList(long selectedListId) {
        return selectedListId == -98 || selectedListId == -99;
    }

    /**
     * Special lists expand to every id from getAllRadicalIds; other lists parse the selected
     * strings through IdListUtils.parseIds.
     */
    public final ArrayList resolveRadicalIds(long selectedListId, ArrayList selectedList) {
        if (isSpecialList(selectedListId)) {
            return getAllRadicalIds();
        }
        return IdListUtils.parseIds(selectedList);
    }

    /**
     * Only a special list with a null or empty selection is replaced; any other selection is
     * returned unchanged, null included.
     */
    public final ArrayList resolveSelection(long selectedListId, ArrayList selectedList) {
        if (isSpecialList(selectedListId) && (selectedList == null || selectedList.isEmpty())) {
            return toStringIds(getLearnedRadicalIds());
        }
        return selectedList;
    }

    /**
     * Null input gives an empty list and null elements are dropped; for example, [3, null, 7]
     * becomes ["3", "7"].
     */
    public final ArrayList toStringIds(ArrayList ids) {
        ArrayList result = new ArrayList<>();
        if (ids == null) {
            return result;
        }
        for (Long id : (ArrayList<Long>) ids) {
            if (id != null) {
                result.add(String.valueOf(id));
            }
        }
        return result;
    }

    /**
     * A positive id loads the list row through lists.queryById and uses RadicalSet's element list.
     * Ids -98 and -99 read the radicalId column of fetchElementsToReviewToday2 with 0 and 1
     * respectively. Any other id returns an empty list.
     */
    public ArrayList getRadicalIdsForList(long listId) {
        ArrayList radicalIds = new ArrayList<>();
        if (listId > 0) {
            newItemsCursor = lists.queryById(listId);
            try {
                // instanceof is false for null, so a null cursor leaves the list empty.
                if (newItemsCursor instanceof Cursor) {
                    radicalIds = new RadicalSet(newItemsCursor).getElementList();
                }
            } finally {
                UiUtils.closeQuietly(newItemsCursor);
                newItemsCursor = null;
            }
        } else if (listId == -98 || listId == -99) {
            // Negative ids -98 and -99 are special lists.
            Cursor cursor = null;
            try {
                if (listId == -98) {
                    cursor = queries.fetchElementsToReviewToday2(0);
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        // Positive ids are kept as strings; unlike getAllRadicalIds, no duplicate
                        // check is made here.
                        long radicalId = cursor.getLong(cursor.getColumnIndexOrThrow("radicalId"));
                        if (radicalId > 0) {
                            radicalIds.add(String.valueOf(radicalId));
                        }
                    }
                } else if (listId == -99) {
                    cursor = queries.fetchElementsToReviewToday2(1);
                    cursor.moveToPosition(-1);
                    while (cursor.moveToNext()) {
                        long radicalId = cursor.getLong(cursor.getColumnIndexOrThrow("radicalId"));
                        if (radicalId > 0) {
                            radicalIds.add(String.valueOf(radicalId));
                        }
                    }
                }
            } finally {
                UiUtils.closeQuietly(cursor);
            }
        }
        return radicalIds;
    }

}
