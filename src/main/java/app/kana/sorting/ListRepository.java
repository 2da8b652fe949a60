/*
 * Keeps kana study lists through two DAOs. listDao reads and writes list rows, whose "elements"
 * column holds an encoded ID string that PipeIdParser parses and joins. listsTable supplies the
 * kana rows those IDs point to. Each editing method loads a list row with findById, checks its
 * "categorie" and "etat" columns, rebuilds the ID list in memory, writes it back through
 * updateElements and reports counts in a SessionStats. Existing list rows are changed only when
 * their "etat" is 1, which toListState reads as ACTIVE. WordListProvider builds the queries behind
 * listing and name-uniqueness checks.
 */
package app.kana.sorting;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.deck.CategoryInfo;
import app.deck.Deck;
import app.deck.DeckFilter;
import app.deck.DeckState;
import app.deck.DeckType;
import app.deck.SessionStats;

import app.database.KanaDao;
import app.database.KanaListDao;
import app.idlist.PipeIdParser;
import app.kana.KanaEntry2;
import app.lists.model.ListEntry;
import app.lists.model.ListMode;
import app.lists2.WordListProvider;
import app.prefs.AppPreferences;
import db.bridge.DatabaseBridge;

/**
 * Database-backed implementation of the list bridge over the list and kana tables.
 */
public class ListRepository implements DatabaseBridge
{
    /**
     * Supplies the list options for listAll and the query and sort order that findIdsByText runs.
     */
    public final WordListProvider listManager;
    /**
     * Kana-row DAO; listForParent and getItemIds read from it the kana rows that list element IDs
     * refer to.
     */
    public final KanaDao listsTable;
    /**
     * List-row DAO; every lookup by list ID and every write of elements, names, state or
     * visibility goes through it.
     */
    public final KanaListDao listDao;
    /**
     * Holding the application context keeps a shorter-lived caller context, such as an activity,
     * from being retained by the DAOs and preference reads.
     */
    public final Context appContext;

    /**
     * Creates the repository against the persisted list tables.
     *
     * @param context current context
     */
    public ListRepository(Context context)
    {
        appContext = context.getApplicationContext();
        listManager = new WordListProvider();
        listsTable = new KanaDao(appContext);
        listDao = new KanaListDao(appContext);
        // Both DAOs are opened before any method can query them; close is the counterpart that
        // releases them.
        listsTable.open();
        listDao.open2();
    }

    /**
     * Returns the list options available for list management.
     *
     * @return all available lists
     */
    @Override
    public List listAll()
    {
        // Results come straight from WordListProvider in MANAGE_LISTS mode; this repository does
        // no database read of its own here.
        return listManager.getListOptions(appContext, ListMode.MANAGE_LISTS);
    }

    /**
     * Marks an active private list as deleted.
     *
     * @param childId list identifier
     * @return `true` when the list was marked deleted
     */
    @Override
    public boolean exists(long childId)
    {
        Cursor cursor = null;
        try
        {
            // A null or empty cursor means no row for the ID, so the method returns false without
            // writing anything.
            cursor = listDao.findById(childId, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
                int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
                // Besides answering, this writes: a private list whose etat is 1 gets etat 3,
                // which toListState reads as DELETED. General lists and lists in any other state
                // are left as they are and yield false.
                if ("private".equals(category) && state == 1)
                {
                    listDao.updateState(3, childId);
                    return true;
                }
            }
            return false;
        }
        finally
        {
            // Closing in finally covers every exit, including the returns inside the try.
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Loads one list by identifier.
     *
     * @param parentId list identifier
     * @return the wrapped list or `null` when the list is missing
     */
    @Override
    public DeckFilter openCursor(long parentId)
    {
        // Only the "fr" language setting selects nom_fr; every other value uses nom_en, and
        // readListName still falls back to nom_en when the chosen column is blank.
        String nameColumn = AppPreferences.getLanguage(appContext).equals("fr") ? "nom_fr" : "nom_en";
        Cursor cursor = null;
        try
        {
            cursor = listDao.findById(parentId, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                // A missing list yields null rather than an empty filter, so callers must check
                // for null.
                return new DeckFilter(readList(cursor, nameColumn));
            }
            return null;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Returns the kana rows of one list in the list's order.
     *
     * @param parentId list identifier
     * @return ordered ID-name records
     */
    @Override
    public List listForParent(long parentId)
    {
        // readElements opens and closes its own cursor. An unknown list ID arrives as an empty
        // list and returns an empty result without querying kana rows.
        ArrayList<Long> orderedIds = readElements(parentId);
        List<CategoryInfo> result = new ArrayList<CategoryInfo>();
        if (orderedIds.isEmpty())
        {
            return result;
        }

        Map<Long, CategoryInfo> infosById = new HashMap<Long, CategoryInfo>();
        // Positions are 1-based: for orderedIds [7, 3] the map is {7→1, 3→2}, so the entry for row
        // 3 carries order 2.
        Map<Long, Integer> orderById = indexMap(orderedIds);
        Cursor cursor = null;
        try
        {
            // The kana rows come back in whatever order the DAO returns them. They are first
            // collected by ID and put back in list order after the cursor is closed.
            cursor = listsTable.getKanasByIds(orderedIds, null);
            if (cursor != null)
            {
                // Rewinding to -1 makes moveToNext start at the first row even if the cursor was
                // already moved.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext())
                {
                    KanaEntry2 entry = new KanaEntry2(cursor);
                    Long rowId = entry.getRowId();
                    Integer order = orderById.get(rowId);
                    // An ID missing from orderById falls back to order 0; a null kana text becomes
                    // "" through nonNull.
                    infosById.put(rowId, new CategoryInfo(rowId, order == null ? 0 : order.intValue(),
                        nonNull(entry.getKana()), displayName(entry)));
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

        // Walking orderedIds restores the stored order and drops IDs with no kana row. A repeated
        // ID repeats the same entry, whose order is its last position: [7, 3, 7] gives entries 7,
        // 3, 7, both 7s with order 3.
        for (Long rowId : orderedIds)
        {
            CategoryInfo info = infosById.get(rowId);
            if (info != null)
            {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * Lists the active personal lists other than the given one.
     *
     * @param parentId list identifier to exclude
     * @return active personal lists excluding the given one
     */
    @Override
    public List listByParent(long parentId)
    {
        // The candidates are whatever the "personal" search returns. Only ACTIVE ones whose ID
        // differs from parentId are kept, in search order.
        List<Deck> source = findIdsByText("personal");
        List<Deck> result = new ArrayList<Deck>();
        for (Deck candidate : source)
        {
            if (candidate.getId() != parentId && candidate.getState() == DeckState.ACTIVE)
            {
                result.add(candidate);
            }
        }
        return result;
    }

    /**
     * Applies a list-level show/hide request.
     *
     * @param childId list identifier
     * @param visible target visibility
     * @return `true` when an active general or private list was updated
     */
    @Override
    public boolean setFlag(long childId, boolean visible)
    {
        Cursor cursor = null;
        try
        {
            cursor = listDao.findById(childId, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
                int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
                // Unlike the other editing methods, both general and private lists qualify here,
                // though still only with etat 1.
                if (("general".equals(category) || "private".equals(category)) && state == 1)
                {
                    // Visible is stored as 1 and hidden as 0, matching readList, which treats only
                    // 1 as visible.
                    listDao.updateVisibility(visible ? 1 : 0, childId);
                    return true;
                }
            }
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Returns the kana rows that are not yet in a list, numbered in ID order.
     *
     * @param parentId list identifier
     * @return ID-name records available for assignment
     */
    @Override
    public List getItemIds(long parentId)
    {
        // The assigned IDs go into a set for constant-time checks. An unknown list gives an empty
        // set, so every kana row is returned.
        Set<Long> assignedIds = new HashSet<Long>(readElements(parentId));
        List<CategoryInfo> result = new ArrayList<CategoryInfo>();
        Cursor cursor = null;
        try
        {
            // The "1=1" clause selects every kana row, sorted by ascending _id so the numbering
            // below follows ID order.
            cursor = listsTable.queryKanasWhere("1=1", "_id ASC", null);
            if (cursor != null)
            {
                cursor.moveToPosition(-1);
                // order advances only for rows that are kept, so positions stay contiguous. With
                // rows 1–5 and list [2, 4], rows 1, 3 and 5 get orders 1, 2 and 3.
                int order = 1;
                while (cursor.moveToNext())
                {
                    KanaEntry2 entry = new KanaEntry2(cursor);
                    Long rowId = entry.getRowId();
                    if (assignedIds.contains(rowId))
                    {
                        continue;
                    }
                    result.add(new CategoryInfo(rowId.longValue(), order, nonNull(entry.getKana()), displayName(entry)));
                    order++;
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
        return result;
    }

    /**
     * Creates a private list holding the elements of an active general list.
     *
     * @param destId general list identifier
     * @param label name of the new list
     * @return inserted row identifier or `-1`
     */
    @Override
    public long insertRecord(long destId, String label)
    {
        // nonNull makes a null label behave like an empty one, so it is rejected with -1 instead
        // of throwing.
        String cleanName = nonNull(label).trim();
        // Passing 0 as the ignored ID compares the name against every list the "personal" search
        // returns, unless one has ID 0. The name is checked before any list row is read.
        if (cleanName.length() == 0 || !matchesName(cleanName, 0))
        {
            return -1;
        }

        Cursor cursor = null;
        try
        {
            cursor = listDao.findById(destId, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
                int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
                // Only an active general list can be copied. A private source or any other etat
                // returns -1 without inserting.
                if ("general".equals(category) && state == 1)
                {
                    ArrayList<Long> sourceIds = readElementIds(cursor);
                    // The trimmed name fills both name arguments. toIntIds drops IDs that are
                    // non-positive or above Integer.MAX_VALUE before the insert.
                    return listDao.insertPrivateListWithIds(cleanName, cleanName, toIntIds(sourceIds), appContext);
                }
            }
            return -1;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Renames an active private list.
     *
     * @param rowId list identifier
     * @param label replacement name
     * @return `true` when updated
     */
    @Override
    public boolean hasName(long rowId, String label)
    {
        String name = nonNull(label).trim();
        // Passing rowId lets a list keep its own name. If list 8's subtitle normalizes to "verbs",
        // renaming list 8 to "Verbs" passes, but renaming list 9 to " VERBS " fails.
        if (name.length() == 0 || !matchesName(name, rowId))
        {
            return false;
        }
        Cursor cursor = null;
        try
        {
            cursor = listDao.findById(rowId, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
                int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
                if ("private".equals(category) && state == 1)
                {
                    // Both name arguments receive the same trimmed text, as in insertRecord.
                    listDao.updateNames(name, name, rowId);
                    return true;
                }
            }
            return false;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Loads the lists matching a search text.
     *
     * @param searchText search text
     * @return matching lists
     */
    @Override
    public List findIdsByText(String searchText)
    {
        ListEntry filter = listManager.buildQuery(searchText, appContext, ListMode.MANAGE_LISTS);
        // A null filter from buildQuery yields an empty list and no database query.
        if (filter == null)
        {
            return new ArrayList<Deck>();
        }

        String nameColumn = AppPreferences.getLanguage(appContext).equals("fr") ? "nom_fr" : "nom_en";
        // The ListEntry carries the selection in its name and the sort order in its description;
        // both go unchanged to queryWithOrder.
        String query = filter.getName();
        String order = filter.getDescription();
        List<Deck> result = new ArrayList<Deck>();
        Cursor cursor = null;
        try
        {
            cursor = listDao.queryWithOrder(query, order);
            if (cursor != null)
            {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext())
                {
                    result.add(readList(cursor, nameColumn));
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
        return result;
    }

    /**
     * Removes the given IDs from an active private list, keeping the remaining IDs in their stored
     * order and reporting the outcome in a SessionStats.
     */
    @Override
    public SessionStats updateItems(long rowId, List values)
    {
        // Null or empty input returns all-zero stats with false before any lookup.
        if (values == null || values.isEmpty())
        {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor cursor = null;
        try
        {
            cursor = listDao.findById(rowId, null);
            if (cursor == null || cursor.getCount() <= 0)
            {
                // A missing list reports the request size in the second and fourth slots and zero
                // in the third and last.
                return new SessionStats(false, values.size(), 0, values.size(), 0);
            }

            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            if ("private".equals(category) && state == 1)
            {
                ArrayList<Long> currentIds = readElementIds(cursor);
                Set<Long> removedIds = new HashSet<Long>(values);
                ArrayList<Long> updatedIds = new ArrayList<Long>();
                int removed = 0;
                // values are not deduplicated, so a repeated ID still counts toward the request
                // size. Example: list [1, 2, 3] with values [2, 9] keeps [1, 3], removes 1, and
                // returns (true, 2, 1, 1, 2).
                for (Long sourceId : currentIds)
                {
                    if (removedIds.contains(sourceId))
                    {
                        removed++;
                    }
                    else
                    {
                        updatedIds.add(sourceId);
                    }
                }

                // The row is written only when something was removed, so a request with no
                // matching IDs leaves the stored string untouched.
                if (removed > 0)
                {
                    listDao.updateElements(PipeIdParser.joinIdList(updatedIds), updatedIds.size(), rowId);
                }
                return new SessionStats(true, values.size(), removed, values.size() - removed, updatedIds.size());
            }

            // A general or non-active list is left unchanged but still reports its current element
            // count as the last value.
            return new SessionStats(false, values.size(), 0, values.size(), readElementIds(cursor).size());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Creates a private list named after the trimmed text and returns its row ID, or -1 when the
     * name is blank or matches a personal list's normalized subtitle.
     */
    @Override
    public long lookupId(String childName)
    {
        String name = nonNull(childName).trim();
        if (name.length() == 0 || !matchesName(name, 0))
        {
            return -1;
        }
        // An empty ID list is passed where insertRecord passes the copied element IDs.
        return listDao.insertPrivateListWithIds(name, name, new ArrayList<Integer>(), appContext);
    }

    /**
     * Checks that a name is not already used by another personal list.
     *
     * @param childName candidate name
     * @param ignoredChildId list identifier to skip
     * @return `true` when the name is free
     */
    @Override
    public boolean matchesName(String childName, long ignoredChildId)
    {
        // normalizeName trims and lower-cases, so "  Verbs " and "verbs" count as the same name. A
        // null or blank name is reported as not free.
        String target = normalizeName(childName);
        if (target.length() == 0)
        {
            return false;
        }
        // No state filter is applied here, unlike listByParent, so personal lists in any state
        // returned by the search block a name.
        List<Deck> source = findIdsByText("personal");
        for (Deck candidate : source)
        {
            // Each candidate's subtitle is normalized the same way as the target before comparing.
            if (candidate.getId() != ignoredChildId && target.equals(normalizeName(candidate.getSubtitle())))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves distinct IDs between two active private lists: matching IDs leave the source and are
     * appended to the destination unless it already holds them.
     */
    @Override
    public SessionStats replaceItems(long sourceId, long destinationId, List values)
    {
        // Nulls and duplicates are removed first, so counts refer to distinct IDs. Identical
        // source and destination is rejected before any lookup.
        ArrayList<Long> uniqueValues = distinctIds(values);
        if (uniqueValues.isEmpty() || sourceId == destinationId)
        {
            return new SessionStats(false, uniqueValues.size(), 0, uniqueValues.size(), 0);
        }

        Cursor sourceCursor = null;
        Cursor destinationCursor = null;
        try
        {
            sourceCursor = listDao.findById(sourceId, null);
            destinationCursor = listDao.findById(destinationId, null);
            // If either list row is missing, nothing is written and every distinct ID is reported
            // as not applied.
            if (sourceCursor == null || sourceCursor.getCount() <= 0
                || destinationCursor == null || destinationCursor.getCount() <= 0)
            {
                return new SessionStats(false, uniqueValues.size(), 0, uniqueValues.size(), 0);
            }

            String sourceCategory = sourceCursor.getString(sourceCursor.getColumnIndexOrThrow("categorie"));
            int sourceState = sourceCursor.getInt(sourceCursor.getColumnIndexOrThrow("etat"));
            String destCategory = destinationCursor.getString(destinationCursor.getColumnIndexOrThrow("categorie"));
            int destState = destinationCursor.getInt(destinationCursor.getColumnIndexOrThrow("etat"));
            ArrayList<Long> sourceIds = readElementIds(sourceCursor);
            // Both ID lists are read before any write; the updates below are computed from these
            // in-memory copies.
            ArrayList<Long> destinationIds = readElementIds(destinationCursor);

            if ("private".equals(sourceCategory) && sourceState == 1 && "private".equals(destCategory) && destState == 1)
            {
                Set<Long> movingIds = new HashSet<Long>(uniqueValues);
                int moved = 0;
                int skipped = 0;
                ArrayList<Long> remainingIds = new ArrayList<Long>();

                for (Long sourceValue : sourceIds)
                {
                    // moved counts source occurrences being removed, including ones the
                    // destination already holds.
                    if (movingIds.contains(sourceValue))
                    {
                        moved++;
                    }
                    else
                    {
                        remainingIds.add(sourceValue);
                    }
                }

                Set<Long> destinationSet = new HashSet<Long>(destinationIds);
                int added = 0;
                // Only values present in the source are considered, so values absent from it are
                // neither added nor counted as skipped. Example: source [1, 2, 3], destination
                // [2], values [2, 3, 9] gives moved 2, remaining [1], 2 skipped, destination [2,
                // 3], stats (true, 3, 2, 1, 1).
                for (Long value : uniqueValues)
                {
                    if (sourceIds.contains(value))
                    {
                        if (destinationSet.contains(value))
                        {
                            skipped++;
                        }
                        else
                        {
                            destinationIds.add(value);
                            destinationSet.add(value);
                            added++;
                        }
                    }
                }

                // The destination is written before the source. Each row is written only when its
                // ID list changed.
                if (added > 0)
                {
                    listDao.updateElements(PipeIdParser.joinIdList(destinationIds), destinationIds.size(), destinationId);
                }
                if (moved > 0)
                {
                    listDao.updateElements(PipeIdParser.joinIdList(remainingIds), remainingIds.size(), sourceId);
                }
                return new SessionStats(true, uniqueValues.size(), moved, skipped, remainingIds.size());
            }

            // A general or non-active list on either side leaves both unchanged; the last value is
            // the source's current size.
            return new SessionStats(false, uniqueValues.size(), 0, uniqueValues.size(), sourceIds.size());
        }
        finally
        {
            if (sourceCursor != null)
            {
                sourceCursor.close();
            }
            if (destinationCursor != null)
            {
                destinationCursor.close();
            }
        }
    }

    /**
     * Adds distinct IDs to an active private list, skipping those already present.
     *
     * @param rowId list identifier
     * @param values IDs to add
     * @return outcome stats
     */
    @Override
    public SessionStats updateNames(long rowId, List values)
    {
        ArrayList<Long> uniqueValues = distinctIds(values);
        if (uniqueValues.isEmpty())
        {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor cursor = null;
        try
        {
            cursor = listDao.findById(rowId, null);
            if (cursor == null || cursor.getCount() <= 0)
            {
                return new SessionStats(false, uniqueValues.size(), 0, uniqueValues.size(), 0);
            }

            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            // The IDs are read before the category check so the rejected path can still report the
            // list's current size.
            ArrayList<Long> targetIds = readElementIds(cursor);
            if ("private".equals(category) && state == 1)
            {
                Set<Long> existingIds = new HashSet<Long>(targetIds);
                int added = 0;
                int skipped = 0;
                // Example: list [4, 5] with values [5, 6, 6] gives unique [5, 6]. 5 is skipped and
                // 6 appended, so the list becomes [4, 5, 6] and the stats are (true, 2, 1, 1, 3).
                for (Long value : uniqueValues)
                {
                    if (existingIds.contains(value))
                    {
                        skipped++;
                    }
                    else
                    {
                        targetIds.add(value);
                        existingIds.add(value);
                        added++;
                    }
                }

                if (added > 0)
                {
                    // New IDs go after the existing ones, and the row is written only when at
                    // least one was added.
                    listDao.updateElements(PipeIdParser.joinIdList(targetIds), targetIds.size(), rowId);
                }
                return new SessionStats(true, uniqueValues.size(), added, skipped, targetIds.size());
            }

            return new SessionStats(false, uniqueValues.size(), 0, uniqueValues.size(), targetIds.size());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Appends distinct IDs to an active private list, skipping those already present.
     *
     * @param rowId list identifier
     * @param values IDs to append
     * @return outcome stats
     */
    @Override
    public SessionStats deleteItems(long rowId, List values)
    {
        ArrayList<Long> uniqueValues = distinctIds(values);
        if (uniqueValues.isEmpty())
        {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor cursor = null;
        try
        {
            cursor = listDao.findById(rowId, null);
            if (cursor == null || cursor.getCount() <= 0)
            {
                return new SessionStats(false, uniqueValues.size(), 0, uniqueValues.size(), 0);
            }

            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            ArrayList<Long> listIds = readElementIds(cursor);
            if ("private".equals(category) && state == 1)
            {
                Set<Long> presentIds = new HashSet<Long>(listIds);
                int appended = 0;
                int duplicates = 0;
                // Same steps as updateNames. Example: an empty list with values [9, 9, null] gives
                // unique [9], appends it, and returns (true, 1, 1, 0, 1).
                for (Long value : uniqueValues)
                {
                    if (presentIds.contains(value))
                    {
                        duplicates++;
                    }
                    else
                    {
                        listIds.add(value);
                        presentIds.add(value);
                        appended++;
                    }
                }

                if (appended > 0)
                {
                    listDao.updateElements(PipeIdParser.joinIdList(listIds), listIds.size(), rowId);
                }
                return new SessionStats(true, uniqueValues.size(), appended, duplicates, listIds.size());
            }

            return new SessionStats(false, uniqueValues.size(), 0, uniqueValues.size(), listIds.size());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Merges all items of one private list into another and marks the source as deleted.
     *
     * @param sourceId source list identifier
     * @param destinationId destination list identifier
     * @return outcome stats
     */
    @Override
    public SessionStats fetchRow(long sourceId, long destinationId)
    {
        // Same IDs return all-zero false stats before any lookup, so a list is never merged into
        // itself and then marked deleted.
        if (sourceId == destinationId)
        {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor sourceCursor = null;
        Cursor destinationCursor = null;
        try
        {
            sourceCursor = listDao.findById(sourceId, null);
            destinationCursor = listDao.findById(destinationId, null);
            if (sourceCursor == null || sourceCursor.getCount() <= 0
                || destinationCursor == null || destinationCursor.getCount() <= 0)
            {
                return new SessionStats(false, 0, 0, 0, 0);
            }

            String sourceCategory = sourceCursor.getString(sourceCursor.getColumnIndexOrThrow("categorie"));
            int sourceState = sourceCursor.getInt(sourceCursor.getColumnIndexOrThrow("etat"));
            String destCategory = destinationCursor.getString(destinationCursor.getColumnIndexOrThrow("categorie"));
            int destState = destinationCursor.getInt(destinationCursor.getColumnIndexOrThrow("etat"));
            // Only the source is deduplicated; the destination is kept as stored. Example: source
            // [1, 1, 2], destination [2, 5] gives sourceIds [1, 2]; 1 is added and 2 skipped,
            // making [2, 5, 1] and stats (true, 2, 1, 1, 3).
            ArrayList<Long> sourceIds = distinctIds(readElementIds(sourceCursor));
            ArrayList<Long> destinationIds = readElementIds(destinationCursor);

            if ("private".equals(sourceCategory) && sourceState == 1 && "private".equals(destCategory) && destState == 1)
            {
                Set<Long> existingIds = new HashSet<Long>(destinationIds);
                int added = 0;
                int skipped = 0;
                for (Long value : sourceIds)
                {
                    if (existingIds.contains(value))
                    {
                        skipped++;
                    }
                    else
                    {
                        destinationIds.add(value);
                        existingIds.add(value);
                        added++;
                    }
                }

                if (added > 0)
                {
                    listDao.updateElements(PipeIdParser.joinIdList(destinationIds), destinationIds.size(), destinationId);
                }
                // The source gets etat 3 (DELETED in toListState) even when nothing was added, so
                // merging into a list that already holds every ID still retires the source.
                listDao.updateState(3, sourceId);
                return new SessionStats(true, sourceIds.size(), added, skipped, destinationIds.size());
            }

            // A rejected merge writes nothing; the last value is the destination's current size.
            return new SessionStats(false, sourceIds.size(), 0, sourceIds.size(), destinationIds.size());
        }
        finally
        {
            if (sourceCursor != null)
            {
                sourceCursor.close();
            }
            if (destinationCursor != null)
            {
                destinationCursor.close();
            }
        }
    }

    /**
     * Closes the underlying data helpers.
     */
    @Override
    public void close()
    {
        // Counterpart of the open calls in the constructor, acting on the same two DAOs.
        listsTable.resetHelper();
        listDao.invalidateCache();
    }

    /**
     * Converts one list cursor row into a shared model.
     *
     * @param cursor source cursor
     * @param nameColumn localized name column
     * @return shared list model
     */
    private Deck readList(Cursor cursor, String nameColumn)
    {
        // Reads the cursor's current row only; the caller chooses the position.
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
        String name = readListName(cursor, nameColumn, id);
        // Any category other than "private", including null, maps to GENERAL.
        DeckType type = "private".equals(category) ? DeckType.PERSONAL : DeckType.GENERAL;
        int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
        // Only the value 1 is treated as visible; 0 or any other number is hidden.
        int visible = cursor.getInt(cursor.getColumnIndexOrThrow("visible"));

        return new Deck(
            id,
            cursor.getString(cursor.getColumnIndexOrThrow("cloud_id")),
            name,
            type,
            toListState(state),
            cursor.getString(cursor.getColumnIndexOrThrow("groupe")),
            cursor.getInt(cursor.getColumnIndexOrThrow("nbr_elements")),
            visible == 1,
            cursor.getInt(cursor.getColumnIndexOrThrow("synchro")),
            cursor.getInt(cursor.getColumnIndexOrThrow("ordre")));
    }

    /**
     * Reads one displayed list name with a stable fallback.
     *
     * @param cursor source cursor
     * @param nameColumn preferred column
     * @param id list identifier
     * @return display name
     */
    private String readListName(Cursor cursor, String nameColumn, long id)
    {
        // Example: blank nom_fr and nom_en "Basics" give "Basics"; both blank for ID 12 give "List
        // 12". When nameColumn is nom_en, the second check repeats the first and only the ID
        // fallback adds anything.
        String name = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn));
        if (name != null && name.trim().length() > 0)
        {
            return name;
        }

        String english = cursor.getString(cursor.getColumnIndexOrThrow("nom_en"));
        if (english != null && english.trim().length() > 0)
        {
            return english;
        }

        return "List " + id;
    }

    /**
     * Reads the ordered IDs of one list.
     *
     * @param listId list identifier
     * @return ordered kana-row identifiers
     */
    private ArrayList<Long> readElements(long listId)
    {
        Cursor cursor = null;
        try
        {
            cursor = listDao.findById(listId, null);
            if (cursor != null && cursor.getCount() > 0)
            {
                // An unknown list ID gives an empty list, which callers treat as a list with no
                // elements.
                return readElementIds(cursor);
            }
            return new ArrayList<Long>();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Reads the ordered kana-row identifiers from one positioned list cursor.
     *
     * @param cursor current list cursor
     * @return ordered IDs
     */
    private ArrayList<Long> readElementIds(Cursor cursor)
    {
        String encoded = cursor.getString(cursor.getColumnIndexOrThrow("elements"));
        // Writes go through PipeIdParser.joinIdList together with the element count, so reads and
        // writes share one encoding.
        return PipeIdParser.parseIdList(encoded);
    }

    /**
     * Removes duplicate identifiers while preserving order.
     *
     * @param source original IDs
     * @return deduplicated IDs
     */
    private ArrayList<Long> distinctIds(List source)
    {
        ArrayList<Long> result = new ArrayList<Long>();
        if (source == null || source.isEmpty())
        {
            return result;
        }

        // Example: [3, null, 3, 1] gives [3, 1], and each first occurrence keeps its place. An
        // element that is not a Long throws ClassCastException at the cast.
        Set<Long> seen = new HashSet<Long>();
        for (Object value : source)
        {
            Long id = (Long) value;
            if (id == null || seen.contains(id))
            {
                continue;
            }
            result.add(id);
            seen.add(id);
        }
        return result;
    }

    /**
     * Builds an id-to-position map for ordered lookup; positions start at 1.
     *
     * @param source ordered IDs
     * @return ID-to-position map
     */
    private Map indexMap(ArrayList source)
    {
        Map<Long, Integer> result = new HashMap<Long, Integer>();
        // index + 1 makes positions 1-based. For a repeated ID the later put overwrites the
        // earlier one, so the last position wins.
        for (int index = 0; index < source.size(); index++)
        {
            result.put((Long) source.get(index), index + 1);
        }
        return result;
    }

    /**
     * Converts long IDs to integer IDs, dropping null, non-positive and out-of-range values.
     *
     * @param source ordered long IDs
     * @return integer IDs
     */
    private ArrayList toIntIds(ArrayList source)
    {
        ArrayList<Integer> result = new ArrayList<Integer>();
        if (source == null || source.isEmpty())
        {
            return result;
        }

        for (Object value : source)
        {
            Long id = (Long) value;
            // Example: [5, 0, -2, 3000000000] gives [5]. The upper bound keeps intValue from
            // wrapping to a different number.
            if (id != null && id.longValue() > 0 && id.longValue() <= Integer.MAX_VALUE)
            {
                result.add(Integer.valueOf(id.intValue()));
            }
        }
        return result;
    }

    /**
     * Converts persisted state constants to the shared model.
     *
     * @param value persisted state
     * @return shared local state
     */
    private DeckState toListState(int value)
    {
        // Values 1 to 6 map to named states; anything else, such as 0 or 7, becomes UNKNOWN.
        if (value == 1)
        {
            return DeckState.ACTIVE;
        }
        if (value == 2)
        {
            return DeckState.UNINSTALLED;
        }
        if (value == 5)
        {
            return DeckState.LOCKED;
        }
        if (value == 6)
        {
            return DeckState.HIDDEN;
        }
        if (value == 3)
        {
            return DeckState.DELETED;
        }
        if (value == 4)
        {
            return DeckState.UNUSED;
        }
        return DeckState.UNKNOWN;
    }

    /**
     * Returns the text, or an empty string when it is null.
     *
     * @param value nullable text
     * @return non-null text
     */
    private String nonNull(String value)
    {
        return value == null ? "" : value;
    }

    /**
     * Normalizes one list name for duplicate checking.
     *
     * @param value source name
     * @return lower-cased trimmed name
     */
    private String normalizeName(String value)
    {
        // Locale.US keeps lower-casing independent of the device locale, so duplicate checks give
        // the same answer everywhere.
        return nonNull(value).trim().toLowerCase(Locale.US);
    }

    /**
     * Builds a display name for one kana row.
     *
     * @param entry kana row
     * @return display label
     */
    public final String displayName(KanaEntry2 entry)
    {
        // A non-blank Hepburn value wins over romaji, and whitespace-only counts as blank. The
        // untrimmed text is upper-cased with Locale.US, and a row with neither gives "", so
        // CategoryInfo never receives null.
        String hepburn = entry.getHepburn();
        if (hepburn != null && hepburn.trim().length() > 0)
        {
            return hepburn.toUpperCase(Locale.US);
        }

        String romaji = entry.getRomaji();
        if (romaji != null && romaji.trim().length() > 0)
        {
            return romaji.toUpperCase(Locale.US);
        }

        return "";
    }
}
