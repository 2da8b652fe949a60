/*
 * Reads and edits the lists of radicals kept in a lists table, and reads the radicals themselves
 * from a second table. The constructor opens both database adapters, and close() releases them, so
 * one instance serves calls between those two points. Most edits follow one path: load the list
 * row by id, check its "categorie" and "etat" columns, parse the id list in "elements", change it
 * in memory, then write the joined ids and their count back with updateElements. Edits to items
 * need a "private" list in state 1. Renaming, deleting and adding or removing items are limited to
 * "private" lists, setFlag also accepts "general" lists, and insertRecord copies only from a
 * "general" source. Item edits report their outcome as a SessionStats built from counts.
 */
package app.listmanager2;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.lists2.WordListProvider;
import app.deck.CategoryInfo;
import app.deck.Deck;
import app.deck.DeckFilter;
import app.deck.DeckState;
import app.deck.DeckType;
import app.deck.SessionStats;

import app.database.RadicalsDbAdapter;
import app.database.RadicalsListsDbAdapter;

import app.idlist.PipeIdParser;
import app.kanji.Radical;
import app.lists.model.ListEntry;
import app.lists.model.ListMode;
import app.prefs.AppPreferences;
import db.bridge.DatabaseBridge;
import db.bridge.IdQuery;

public class ListManager implements DatabaseBridge, IdQuery
{
    /**
     * Application context, so the instance does not hold an activity; also read for the language
     * preference on each lookup.
     */
    public final Context appContext;
    /**
     * Supplies the deck options and builds the query used to pick lists for a given mode.
     */
    public final WordListProvider accessPolicy;
    /**
     * Adapter over the radicals table; opened in the constructor and released in close().
     */
    public final RadicalsDbAdapter itemDb;
    /**
     * Adapter over the lists table; every list read and write in this class goes through it.
     */
    public final RadicalsListsDbAdapter listDb;

    public ListManager(final Context context)
    {
        appContext = context.getApplicationContext();
        accessPolicy = new WordListProvider();
        itemDb = new RadicalsDbAdapter(appContext);
        listDb = new RadicalsListsDbAdapter(appContext);
        // Both adapters are opened here, so each query method may be called right after
        // construction without any setup step.
        itemDb.open();
        listDb.open();
    }

    @Override
    public List<Deck> listAll()
    {
        // All decks offered for the list management mode, taken from the access policy without any
        // extra filtering.
        return accessPolicy.getListOptions(appContext, ListMode.MANAGE_LISTS);
    }

    @Override
    public List<Deck> findIdsByText(final String activeMode)
    {
        // The policy turns the mode string into a list entry whose name and description feed the
        // where clause; a null entry means there is nothing to query.
        final ListEntry entry = accessPolicy.buildQuery(activeMode, appContext, ListMode.MANAGE_LISTS);

        if (entry == null)
        {
            return new ArrayList<>();
        }

        final String language = AppPreferences.getLanguage(appContext);
        // Any language other than "fr" reads the English name column; readDisplayName falls back
        // further when that column is blank.
        final String nameColumn = language.equals("fr") ? "nom_fr" : "nom_en";
        final List<Deck> decks = new ArrayList<>();
        Cursor cursor = null;

        try
        {
            cursor = listDb.queryWhere(entry.getName(), entry.getDescription());

            if (cursor != null)
            {
                // Rewinds before the loop so every row is read, whatever position the adapter left
                // the cursor at.
                cursor.moveToPosition(-1);

                while (cursor.moveToNext())
                {
                    decks.add(readSummary(cursor, nameColumn));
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

        return decks;
    }

    @Override
    public DeckFilter openCursor(final long listId)
    {
        // Same language-to-column choice as in findIdsByText, so both methods show the same deck
        // names.
        final String language = AppPreferences.getLanguage(appContext);
        final String nameColumn = language.equals("fr") ? "nom_fr" : "nom_en";
        Cursor cursor = null;

        try
        {
            cursor = listDb.queryById(listId);

            // An unknown id yields null instead of an empty filter, so callers must check for
            // null.
            if (cursor != null && cursor.getCount() > 0)
            {
                return new DeckFilter(readSummary(cursor, nameColumn));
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
     * Returns the radicals that are not yet in the list, in the radicals table's order, for
     * picking items to add.
     */
    @Override
    public List<CategoryInfo> getItemIds(final long listId)
    {
        final ArrayList<Long> ids = readElementIds(listId);
        // A set makes each membership test below constant time; the id order of the list does not
        // matter here.
        final HashSet<Long> listedIds = new HashSet<Long>(ids);
        final ArrayList<CategoryInfo> items = new ArrayList<>();
        Cursor cursor = null;

        try
        {
            cursor = itemDb.queryAll();

            if (cursor != null)
            {
                // Positions are 1-based and count only the radicals kept. For example, if the
                // second of three radicals is already listed, the other two get positions 1 and 2.
                int position = 1;
                cursor.moveToPosition(-1);

                while (cursor.moveToNext())
                {
                    final Radical item = new Radical(cursor);

                    if (!listedIds.contains(item.getRowId()))
                    {
                        items.add(toListItem(item, position));
                        position++;
                    }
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

        return items;
    }

    @Override
    public List<CategoryInfo> queryIds(final long listId, final String search)
    {
        // A null search is treated as empty, so a blank or whitespace-only search falls back to
        // the full set of radicals that are not yet listed.
        final String text = nonNull(search).trim();
        final ArrayList<CategoryInfo> items = new ArrayList<>();

        if (text.length() == 0)
        {
            return getItemIds(listId);
        }

        final HashSet<Long> listedIds = new HashSet<Long>(readElementIds(listId));
        Cursor cursor = null;

        try
        {
            // Search hits are filtered the same way as in getItemIds, so radicals already in the
            // list never appear as candidates.
            cursor = itemDb.searchByQuery(text, null);

            if (cursor != null)
            {
                int position = 1;
                cursor.moveToPosition(-1);

                while (cursor.moveToNext())
                {
                    final Radical item = new Radical(cursor);

                    if (!listedIds.contains(item.getRowId()))
                    {
                        items.add(toListItem(item, position));
                        position++;
                    }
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

        return items;
    }

    /**
     * Returns the radicals in the list, in the order the list stores them.
     */
    @Override
    public List<CategoryInfo> listForParent(final long listId)
    {
        final ArrayList<Long> ids = readElementIds(listId);
        final ArrayList<CategoryInfo> items = new ArrayList<>();

        // An empty list skips the database query entirely.
        if (ids.isEmpty())
        {
            return items;
        }

        final Map<Long, CategoryInfo> byId = new HashMap<Long, CategoryInfo>();
        // Each stored id is mapped to its 1-based position, so every item keeps its place in the
        // list even though the query may return rows in another order.
        final Map<Long, Integer> order = indexById(ids);
        Cursor cursor = null;

        try
        {
            cursor = itemDb.queryByIds(ids, null);

            if (cursor != null)
            {
                cursor.moveToPosition(-1);

                while (cursor.moveToNext())
                {
                    final Radical item = new Radical(cursor);
                    final Long id = item.getRowId();
                    final Integer position = order.get(id);
                    // A row whose id has no stored position gets 0. Items are collected by id here
                    // and placed in order by the loop below.
                    byId.put(id, toListItem(item, position == null ? 0 : position.intValue()));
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

        // Keep the order stored in the list
        for (final Long id : ids)
        {
            final CategoryInfo item = byId.get(id);

            // Ids whose radical row no longer exists are skipped, so the result can be shorter
            // than the stored id list.
            if (item != null)
            {
                items.add(item);
            }
        }

        return items;
    }

    /**
     * Returns true when the name is free: it is not blank and no personal deck other than
     * ignoredId has the same name after trimming and lowercasing. For example, "Verbs " clashes
     * with an existing "verbs".
     */
    @Override
    public boolean matchesName(final String name, final long ignoredId)
    {
        final String candidate = normalizeName(name);

        if (candidate.length() == 0)
        {
            return false;
        }

        // Only decks found in "personal" mode are compared, and each is matched on its subtitle.
        final List<Deck> decks = findIdsByText("personal");

        for (final Deck deck : decks)
        {
            if (deck.getId() != ignoredId && candidate.equals(normalizeName(deck.getSubtitle())))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Creates a new, empty list with the trimmed name and returns the id from the insert. It
     * returns -1 when the name is blank or already taken.
     */
    @Override
    public long lookupId(final String name)
    {
        final String cleanName = nonNull(name).trim();

        if (cleanName.length() == 0)
        {
            // -1 signals failure for a blank name, a name already taken, or (in
            // insertRecord) an unusable source list.
            return -1L;
        }

        // Passing 0 as the id to ignore means every personal deck is checked for a name clash.
        if (!matchesName(cleanName, 0L))
        {
            return -1L;
        }

        // The same name is passed for both name arguments, and the list starts with no items.
        return listDb.insertListFromIndices(cleanName, cleanName, new ArrayList<Integer>(), appContext);
    }

    /**
     * Renames a private list in state 1 and returns true only when the rename is written.
     */
    @Override
    public boolean hasName(final long listId, final String name)
    {
        final String cleanName = nonNull(name).trim();

        if (cleanName.length() == 0)
        {
            return false;
        }

        // The list's own id is ignored, so renaming a list to its current name, or changing only
        // its case, is allowed.
        if (!matchesName(cleanName, listId))
        {
            return false;
        }

        Cursor cursor = null;

        try
        {
            cursor = listDb.queryById(listId);

            if (cursor == null || cursor.getCount() <= 0)
            {
                return false;
            }

            final String type = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            final int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));

            if (!"private".equals(type) || state != 1)
            {
                return false;
            }

            listDb.updateNames(cleanName, cleanName, listId);
            return true;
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
     * Marks a private list in state 1 as deleted. It returns true after the write and false when
     * the list is missing or cannot be deleted.
     */
    @Override
    public boolean exists(final long listId)
    {
        Cursor cursor = null;

        try
        {
            cursor = listDb.queryById(listId);

            if (cursor == null || cursor.getCount() <= 0)
            {
                return false;
            }

            final String type = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            final int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));

            if (!"private".equals(type) || state != 1)
            {
                return false;
            }

            // State 3 marks the list as deleted
            listDb.updateState(3, listId);
            return true;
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
     * Shows or hides a list in state 1 of either category by storing 1 or 0 in its visible column.
     */
    @Override
    public boolean setFlag(final long listId, final boolean visible)
    {
        Cursor cursor = null;

        try
        {
            cursor = listDb.queryById(listId);

            if (cursor == null || cursor.getCount() <= 0)
            {
                return false;
            }

            final String type = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            final int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));

            if ((!"general".equals(type) && !"private".equals(type))
                    || state != 1)
            {
                return false;
            }

            listDb.updateVisible(visible ? 1 : 0, listId);
            return true;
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
     * Creates a new personal copy of a general list in state 1, under a new name, and returns the
     * new id or -1.
     */
    @Override
    public long insertRecord(final long sourceId, final String name)
    {
        final String cleanName = nonNull(name).trim();

        if (cleanName.length() == 0)
        {
            return -1L;
        }

        if (!matchesName(cleanName, 0L))
        {
            return -1L;
        }

        Cursor cursor = null;

        try
        {
            cursor = listDb.queryById(sourceId);

            if (cursor == null || cursor.getCount() <= 0)
            {
                return -1L;
            }

            final String type = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            final int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));

            if (!"general".equals(type) || state != 1)
            {
                return -1L;
            }

            // Ids are converted to int for the insert. Ids that are not positive or do not fit in
            // an int are dropped, so the copy can hold fewer items than the source.
            final ArrayList<Integer> itemIds = toIntIds(readElements(cursor));
            return listDb.insertListFromIndices(cleanName, cleanName, itemIds, appContext);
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
     * Appends the given radical ids to a private list in state 1, skipping ids that are already in
     * it.
     */
    @Override
    public SessionStats updateNames(final long targetListId, final List<Long> itemIds)
    {
        // Nulls and repeats are removed first, so the requested count below counts distinct ids.
        final ArrayList<Long> clean = distinctIds(itemIds);

        if (clean.isEmpty())
        {
            // The SessionStats arguments, here and in the other item edits, are: a success flag,
            // the requested count, the changed count, the unchanged count, and the list size at
            // the end.
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor cursor = null;

        try
        {
            cursor = listDb.queryById(targetListId);

            if (cursor == null || cursor.getCount() <= 0)
            {
                // On failure every requested id is reported as unchanged.
                return new SessionStats(false, clean.size(), 0, clean.size(), 0);
            }

            final String type = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            final int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            final ArrayList<Long> ids = readElements(cursor);

            if (!"private".equals(type) || state != 1)
            {
                return new SessionStats(false, clean.size(), 0, clean.size(), ids.size());
            }

            final Set<Long> current = new HashSet<Long>(ids);
            int added = 0;
            int duplicate = 0;

            for (final Long id : clean)
            {
                if (current.contains(id))
                {
                    duplicate++;
                }
                else
                {
                    // New ids go at the end, so the existing order is kept. Adding the id to the
                    // set as well keeps later checks in this pass correct. For example, list [3,5]
                    // with input [5,7] gives 1 added, 1 duplicate and a size of 3.
                    ids.add(id);
                    current.add(id);
                    added++;
                }
            }

            // Nothing is written when every id was already present.
            if (added > 0)
            {
                listDb.updateElements(PipeIdParser.joinIdList(ids), ids.size(), targetListId);
            }

            return new SessionStats(true, clean.size(), added, duplicate, ids.size());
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
     * Runs the same path as updateNames: the ids not yet in a private list in state 1 are appended
     * to its end, and nothing is removed.
     */
    @Override
    public SessionStats deleteItems(final long targetListId, final List<Long> itemIds)
    {
        final ArrayList<Long> clean = distinctIds(itemIds);

        if (clean.isEmpty())
        {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor cursor = null;

        try
        {
            cursor = listDb.queryById(targetListId);

            if (cursor == null || cursor.getCount() <= 0)
            {
                return new SessionStats(false, clean.size(), 0, clean.size(), 0);
            }

            final String type = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            final int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            final ArrayList<Long> ids = readElements(cursor);

            if (!"private".equals(type) || state != 1)
            {
                return new SessionStats(false, clean.size(), 0, clean.size(), ids.size());
            }

            final Set<Long> current = new HashSet<Long>(ids);
            // Counts ids already in the list; they go in the unchanged slot of the result.
            int skipped = 0;
            int added = 0;

            for (final Long id : clean)
            {
                if (current.contains(id))
                {
                    skipped++;
                }
                else
                {
                    ids.add(id);
                    current.add(id);
                    added++;
                }
            }

            if (added > 0)
            {
                listDb.updateElements(PipeIdParser.joinIdList(ids), ids.size(), targetListId);
            }

            return new SessionStats(true, clean.size(), added, skipped, ids.size());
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
     * Removes the given ids from a private list in state 1 and keeps the order of the remaining
     * ids.
     */
    @Override
    public SessionStats updateItems(final long targetListId, final List<Long> itemIds)
    {
        // Duplicates and nulls are not removed here, so the requested count includes repeats.
        if (itemIds == null || itemIds.isEmpty())
        {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor cursor = null;

        try
        {
            cursor = listDb.queryById(targetListId);

            if (cursor == null || cursor.getCount() <= 0)
            {
                return new SessionStats(false, itemIds.size(), 0, itemIds.size(), 0);
            }

            final String type = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            final int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));

            if (!"private".equals(type) || state != 1)
            {
                final ArrayList<Long> ids = readElements(cursor);
                return new SessionStats(false, itemIds.size(), 0, itemIds.size(), ids.size());
            }

            final ArrayList<Long> ids = readElements(cursor);
            // Every copy of a matching id in the stored list is removed, and each copy adds to
            // removed. For example, list [1,2,3] with input [2,2,9] leaves [1,3], with 3
            // requested, 1 removed and 2 unchanged.
            final Set<Long> remove = new HashSet<Long>(itemIds);
            final ArrayList<Long> kept = new ArrayList<>();
            int removed = 0;

            for (final Long id : ids)
            {
                if (remove.contains(id))
                {
                    removed++;
                }
                else
                {
                    kept.add(id);
                }
            }

            if (removed > 0)
            {
                listDb.updateElements(PipeIdParser.joinIdList(kept), kept.size(), targetListId);
            }

            // If the stored list held an id more than once, removed can be greater than the
            // requested count, and the unchanged count then goes negative.
            return new SessionStats(true, itemIds.size(), removed, itemIds.size() - removed, kept.size());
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
     * Appends the items of the source list to the target list, then marks the source list as deleted.
     */
    @Override
    public SessionStats fetchRow(final long sourceListId, final long targetListId)
    {
        // Merging a list into itself is refused before any query.
        if (sourceListId == targetListId)
        {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor source = null;
        Cursor target = null;

        try
        {
            source = listDb.queryById(sourceListId);
            target = listDb.queryById(targetListId);

            if (source == null || source.getCount() <= 0 || target == null || target.getCount() <= 0)
            {
                return new SessionStats(false, 0, 0, 0, 0);
            }

            final String sourceType = source.getString(source.getColumnIndexOrThrow("categorie"));
            final int sourceState = source.getInt(source.getColumnIndexOrThrow("etat"));
            final String targetType = target.getString(target.getColumnIndexOrThrow("categorie"));
            final int targetState = target.getInt(target.getColumnIndexOrThrow("etat"));
            // Repeats within the source are removed so that each source id is counted once; the
            // target list is read as stored.
            final ArrayList<Long> incoming = distinctIds(readElements(source));
            final ArrayList<Long> current = readElements(target);

            // Both lists must be private and in state 1; on refusal the counts still show the
            // source and target sizes that were read.
            if (!"private".equals(sourceType) || sourceState != 1
                    || !"private".equals(targetType) || targetState != 1)
            {
                return new SessionStats(false, incoming.size(), 0, incoming.size(), current.size());
            }

            final Set<Long> currentIds = new HashSet<Long>(current);
            int added = 0;
            int duplicate = 0;

            // For example, source [4,6] merged into target [6] gives target [6,4], with 1 added
            // and 1 duplicate.
            for (final Long id : incoming)
            {
                if (currentIds.contains(id))
                {
                    duplicate++;
                }
                else
                {
                    current.add(id);
                    currentIds.add(id);
                    added++;
                }
            }

            if (added > 0)
            {
                listDb.updateElements(PipeIdParser.joinIdList(current), current.size(), targetListId);
            }

            // The source is marked deleted even when it added nothing new, because all of its ids
            // are already in the target.
            listDb.updateState(3, sourceListId);
            return new SessionStats(true, incoming.size(), added, duplicate, current.size());
        }
        finally
        {
            if (source != null)
            {
                source.close();
            }
            if (target != null)
            {
                target.close();
            }
        }
    }

    /**
     * Moves the given items from the source list to the target list.
     */
    @Override
    public SessionStats replaceItems(final long sourceListId, final long targetListId, final List<Long> itemIds)
    {
        // Moves the selected ids from the source list to the end of the target list.
        final ArrayList<Long> ids = distinctIds(itemIds);

        // An empty selection or the same list for both sides is refused without reading either
        // list.
        if (ids.isEmpty() || sourceListId == targetListId)
        {
            return new SessionStats(false, ids.size(), 0, ids.size(), 0);
        }

        Cursor source = null;
        Cursor target = null;

        try
        {
            source = listDb.queryById(sourceListId);
            target = listDb.queryById(targetListId);

            if (source == null || source.getCount() <= 0 || target == null || target.getCount() <= 0)
            {
                return new SessionStats(false, ids.size(), 0, ids.size(), 0);
            }

            final String sourceType = source.getString(source.getColumnIndexOrThrow("categorie"));
            final int sourceState = source.getInt(source.getColumnIndexOrThrow("etat"));
            final String targetType = target.getString(target.getColumnIndexOrThrow("categorie"));
            final int targetState = target.getInt(target.getColumnIndexOrThrow("etat"));
            final ArrayList<Long> sourceItems = readElements(source);
            final ArrayList<Long> destinationItems = readElements(target);

            if (!"private".equals(sourceType) || sourceState != 1
                    || !"private".equals(targetType) || targetState != 1)
            {
                return new SessionStats(false, ids.size(), 0, ids.size(), sourceItems.size());
            }

            final Set<Long> selected = new HashSet<Long>(ids);
            final ArrayList<Long> nextSource = new ArrayList<>();
            int moved = 0;

            // Every selected id found in the source is dropped from it, even when the target
            // already holds that id.
            for (final Long id : sourceItems)
            {
                if (selected.contains(id))
                {
                    moved++;
                }
                else
                {
                    nextSource.add(id);
                }
            }

            final Set<Long> sourceSet = new HashSet<Long>(sourceItems);
            final Set<Long> destinationSet = new HashSet<Long>(destinationItems);
            int added = 0;
            int duplicate = 0;

            // Selected ids that are not in the source are ignored, so neither count includes them.
            // For example, source [1,2,3], target [2] and selection [2,3,9] give source [1],
            // target [2,3], with 2 moved and 1 duplicate.
            for (final Long id : ids)
            {
                if (!sourceSet.contains(id))
                {
                    continue;
                }

                if (destinationSet.contains(id))
                {
                    duplicate++;
                }
                else
                {
                    destinationItems.add(id);
                    destinationSet.add(id);
                    added++;
                }
            }

            // Two separate writes, target first, each made only when its list changed.
            if (added > 0)
            {
                listDb.updateElements(PipeIdParser.joinIdList(destinationItems), destinationItems.size(), targetListId);
            }

            if (moved > 0)
            {
                listDb.updateElements(PipeIdParser.joinIdList(nextSource), nextSource.size(), sourceListId);
            }

            // Unlike the other edits, the last value is the size of the source list after the
            // move, not of the target.
            return new SessionStats(true, ids.size(), moved, duplicate, nextSource.size());
        }
        finally
        {
            if (source != null)
            {
                source.close();
            }
            if (target != null)
            {
                target.close();
            }
        }
    }

    /**
     * The lists that can receive items: active personal lists other than the one given, such as
     * the list items are taken from.
     */
    @Override
    public List<Deck> listByParent(final long excludedId)
    {
        final List<Deck> decks = new ArrayList<>();

        for (final Deck deck : findIdsByText("personal"))
        {
            if (deck.getId() != excludedId && deck.getState() == DeckState.ACTIVE)
            {
                decks.add(deck);
            }
        }

        return decks;
    }

    @Override
    public void close()
    {
        // Releases both adapters opened in the constructor.
        itemDb.closeHelper();
        listDb.closeHelper();
    }

    /**
     * Builds a Deck from the row at the cursor's current position. Any "categorie" other than
     * "private" becomes a general deck, and only a visible value of exactly 1 counts as visible.
     */
    private Deck readSummary(final Cursor cursor, final String nameColumn)
    {
        final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        final String type = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
        final String name = readDisplayName(cursor, nameColumn, id);
        final DeckType deckType = "private".equals(type) ? DeckType.PERSONAL : DeckType.GENERAL;
        final int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
        final int visible = cursor.getInt(cursor.getColumnIndexOrThrow("visible"));

        return new Deck(
                id,
                cursor.getString(cursor.getColumnIndexOrThrow("cloud_id")),
                name,
                deckType,
                statusFromCode(state),
                cursor.getString(cursor.getColumnIndexOrThrow("groupe")),
                cursor.getInt(cursor.getColumnIndexOrThrow("nbr_elements")),
                visible == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("synchro")),
                cursor.getInt(cursor.getColumnIndexOrThrow("ordre")));
    }

    /**
     * Picks the first non-blank name: the chosen language column, then "nom_en", then a label made
     * from the id. For example, a French list with an empty "nom_fr" and "nom_en" shows as "List
     * 12" when its id is 12.
     */
    private String readDisplayName(final Cursor cursor, final String nameColumn, final long listId)
    {
        String name = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn));

        if (name != null && name.trim().length() > 0)
        {
            return name;
        }

        name = cursor.getString(cursor.getColumnIndexOrThrow("nom_en"));

        if (name != null && name.trim().length() > 0)
        {
            return name;
        }

        return "List " + listId;
    }

    /**
     * Maps the stored state code to a deck state; any code outside 1 to 6 becomes UNKNOWN.
     */
    private DeckState statusFromCode(final int state)
    {
        if (state == 1)
        {
            return DeckState.ACTIVE;
        }

        if (state == 2)
        {
            return DeckState.UNINSTALLED;
        }

        if (state == 5)
        {
            return DeckState.LOCKED;
        }

        if (state == 6)
        {
            return DeckState.HIDDEN;
        }

        if (state == 3)
        {
            return DeckState.DELETED;
        }

        if (state == 4)
        {
            return DeckState.UNUSED;
        }

        return DeckState.UNKNOWN;
    }

    /**
     * Ids stored for a list, or an empty list when the row does not exist, so callers need no null
     * check.
     */
    private ArrayList<Long> readElementIds(final long listId)
    {
        Cursor cursor = null;

        try
        {
            cursor = listDb.queryById(listId);

            if (cursor != null && cursor.getCount() > 0)
            {
                return readElements(cursor);
            }

            return new ArrayList<>();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    private ArrayList<Long> readElements(final Cursor cursor)
    {
        // Reads the raw "elements" text of the current row; parseIdList here and joinIdList in the
        // edits form the two halves of the stored format.
        final String elements = cursor.getString(cursor.getColumnIndexOrThrow("elements"));
        return PipeIdParser.parseIdList(elements);
    }

    /**
     * Keeps the first occurrence of each non-null id in its original order. For example, [4, null,
     * 4, 2] becomes [4, 2]. Null or empty input gives an empty list.
     */
    private ArrayList<Long> distinctIds(final List<Long> ids)
    {
        final ArrayList<Long> output = new ArrayList<>();

        if (ids == null || ids.isEmpty())
        {
            return output;
        }

        final Set<Long> seen = new HashSet<Long>();

        for (final Long id : ids)
        {
            if (id != null && !seen.contains(id))
            {
                output.add(id);
                seen.add(id);
            }
        }

        return output;
    }

    private ArrayList<Integer> toIntIds(final ArrayList<Long> ids)
    {
        final ArrayList<Integer> output = new ArrayList<>();

        if (ids == null || ids.isEmpty())
        {
            return output;
        }

        for (final Long id : ids)
        {
            // Only ids from 1 to Integer.MAX_VALUE pass, so the cast below cannot overflow. For
            // example, 0 and 3000000000 are dropped.
            if (id != null && id.longValue() > 0L && id.longValue() <= Integer.MAX_VALUE)
            {
                output.add(Integer.valueOf((int) id.longValue()));
            }
        }

        return output;
    }

    // Maps each id to its 1-based position in the list
    private Map<Long, Integer> indexById(final ArrayList<Long> ids)
    {
        final Map<Long, Integer> map = new HashMap<Long, Integer>();
        int position = 0;

        for (final Long id : ids)
        {
            // Incrementing before the put makes the first id 1. A repeated id keeps its last
            // position: [9,4,9] maps 9 to 3 and 4 to 2.
            position++;
            map.put(id, Integer.valueOf(position));
        }

        return map;
    }

    /**
     * Builds the display row for one radical, with its 1-based position and a lowercase-free
     * search text that joins all shown fields.
     */
    public final CategoryInfo toListItem(final Radical item, final int position)
    {
        final String character = nonNull(item.getElement());
        final String meaning = localizedLabel(item);
        final String onyomi = nonNull(item.getName());
        final String kunyomi = nonNull(item.getNameRomaji());

        // The number appears both with and without "#", so a search for "#12" or for "12" both
        // match. The text ends with the stroke count and the word "strokes", as in "5 strokes".
        final String searchBlob = character
                + " "
                + meaning
                + " "
                + onyomi
                + " "
                + kunyomi
                + " #"
                + item.getNumber()
                + " "
                + item.getNumber()
                + " "
                + item.getStrokeCount()
                + " strokes";

        return new KanjiListItem(
                item.getRowId(),
                position,
                character,
                meaning,
                item.getNumber(),
                item.getStrokeCount(),
                onyomi,
                kunyomi,
                searchBlob);
    }

    /**
     * Meaning in the current language, with "|" separators shown as commas, so "a|b" becomes "a,
     * b".
     */
    public final String localizedLabel(final Radical item)
    {
        final String language = AppPreferences.getLanguage(appContext);
        return nonNull(item.getMeaning(language)).replace("|", ", ");
    }

    private String normalizeName(final String value)
    {
        // Locale.US makes the lowercasing independent of the device locale. In a Turkish locale,
        // for example, "I" would otherwise lower to a dotless i, and names would fail to match.
        return nonNull(value).trim().toLowerCase(Locale.US);
    }

    private String nonNull(final String value)
    {
        // Null becomes "", so trim, length and concatenation never meet null.
        return value == null ? "" : value;
    }
}
