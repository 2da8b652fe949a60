/*
 * Reads and edits word lists stored as rows in a list table, and turns their entries into display
 * summaries using a vocabulary table; both tables are reached through two DAOs that the
 * constructor opens once. Each list row holds a category, a numeric state, a visibility flag and
 * its entry ids as one joined string. Methods read that string into an ArrayList of Long ids,
 * change it in memory, then write it back with the new count through updateElements. Changes to an
 * existing list's entries, name or state go through only when that list is private and in state 1;
 * setFlag also accepts general lists. Search results become ranked summaries, using the full-text
 * index when it is enabled and installed.
 */
package app.wordlist.store;

import android.content.Context;
import android.database.Cursor;
import android.os.CancellationSignal;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.database.VocabularyDao;
import app.database.VocabularyListDao;
import app.db.FtsIndexManager;
import app.deck.CategoryInfo;
import app.deck.Deck;
import app.deck.DeckFilter;
import app.deck.DeckState;
import app.deck.DeckType;
import app.deck.SessionStats;
import app.dictionary.VocabWord;
import app.dictionary.WordList;
import app.idlist.PipeIdParser;
import app.lists.model.ListEntry;
import app.lists.model.ListMode;
import app.prefs.AppPreferences;
import app.wordlists.WordListProvider;
import db.bridge.DatabaseBridge;
import db.bridge.SignalIdQuery;

/**
 * One instance keeps both DAOs opened at construction and serves the edit, lookup and search calls
 * of both interfaces through them.
 */
public class SqliteListRepository implements DatabaseBridge, SignalIdQuery {
    /**
     * Vocabulary entries, looked up by row id for list contents and searched by text or by
     * full-text index.
     */
    public final VocabularyDao entryDatabase;
    /**
     * List rows: every method that reads or writes a list's category, state, entries, names or
     * visibility goes through this DAO.
     */
    public final VocabularyListDao listDatabase;
    /**
     * Application context taken from the passed-in context, used for preferences, DAO construction
     * and list creation.
     */
    public final Context appContext;
    /**
     * Source of ListEntry data, used for the entry lookup in findIdsByText and for listAll, both
     * in ListMode.MANAGE_LISTS.
     */
    public final WordListProvider permissionChecker;

    public SqliteListRepository(Context context) {
        this.appContext = context.getApplicationContext();
        this.permissionChecker = new WordListProvider();
        this.entryDatabase = new VocabularyDao(this.appContext);
        this.listDatabase = new VocabularyListDao(this.appContext);
        // Both DAOs are opened here, so any method can be called right after construction.
        this.entryDatabase.openDatabase();
        this.listDatabase.open2();
    }

    /**
     * Maps the stored etat code to a DeckState: 1 active, 2 uninstalled, 3 deleted, 4 unused, 5
     * locked, 6 hidden, and any other value, such as 0, to UNKNOWN. The edit methods compare the
     * raw code instead, so state 1 there corresponds to ACTIVE and the 3 they write corresponds to
     * DELETED.
     */
    private DeckState toListState(int value) {
        if (value == 1) {
            return DeckState.ACTIVE;
        }
        if (value == 2) {
            return DeckState.UNINSTALLED;
        }
        if (value == 5) {
            return DeckState.LOCKED;
        }
        if (value == 6) {
            return DeckState.HIDDEN;
        }
        if (value == 3) {
            return DeckState.DELETED;
        }
        if (value == 4) {
            return DeckState.UNUSED;
        }
        return DeckState.UNKNOWN;
    }

    /**
     * Key for name comparison: null becomes empty, then the value is trimmed and lowercased with
     * Locale.US, so the device locale does not affect it; "  Verbs " and "verbs" give the same
     * key.
     */
    private String normalizeName(String str) {
        return nullToEmpty(str).trim().toLowerCase(Locale.US);
    }

    private String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    /**
     * Builds a Deck from the cursor's current row, titled from nameColumn with the fallbacks in
     * readListName. Only the category "private" gives PERSONAL; any other value, null included,
     * gives GENERAL. Visibility is true only for the stored value 1, and the element count comes
     * from readElementCount rather than straight from nbr_elements.
     */
    private Deck readList(Cursor cursor, String nameColumn) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
        String listName = readListName(cursor, nameColumn, id);
        DeckType type = DeckType.GENERAL;
        if ("private".equals(category)) {
            type = DeckType.PERSONAL;
        }
        int stateValue = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
        int visibleValue = cursor.getInt(cursor.getColumnIndexOrThrow("visible"));
        return new Deck(id, cursor.getString(cursor.getColumnIndexOrThrow("cloud_id")), listName, type, toListState(stateValue), cursor.getString(cursor.getColumnIndexOrThrow("groupe")), readElementCount(cursor), visibleValue == 1, cursor.getInt(cursor.getColumnIndexOrThrow("synchro")), cursor.getInt(cursor.getColumnIndexOrThrow("ordre")));
    }

    /**
     * Returns the first non-blank of the requested name column and nom_en, else a generated name,
     * so a row with id 12 and both names blank becomes "List 12". A non-blank name is returned
     * untrimmed.
     */
    private String readListName(Cursor cursor, String nameColumn, long id) {
        String name = cursor.getString(cursor.getColumnIndexOrThrow(nameColumn));
        if (name != null && name.trim().length() > 0) {
            return name;
        }
        String englishName = cursor.getString(cursor.getColumnIndexOrThrow("nom_en"));
        if (englishName != null && englishName.trim().length() > 0) {
            return englishName;
        }
        return "List " + id;
    }

    /**
     * Returns a list's entry ids, or an empty list when the row is missing; the cursor is closed
     * on every path, including when reading throws.
     */
    private ArrayList loadEntryIds(long listId) {
        Cursor cursor = null;
        try {
            cursor = this.listDatabase.findById(listId);
            if (cursor != null && cursor.getCount() > 0) {
                return readIds(cursor);
            }
            return new ArrayList();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * WordList parses the joined id string; callers here treat the result as a mutable list of
     * Long ids and append to or rebuild it.
     */
    private ArrayList readIds(Cursor cursor) {
        return new WordList(cursor).getElementIds();
    }

    /**
     * Drops null and repeated ids while keeping first-seen order, so [5, 5, null, 2] becomes [5,
     * 2]; null or empty input gives an empty list. Every element must be a Long or the cast
     * throws.
     */
    private ArrayList uniqueIds(List ids) {
        ArrayList result = new ArrayList();
        if (ids != null) {
            if (!ids.isEmpty()) {
                Set seen = new HashSet();
                Iterator it = ids.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Long id = (Long) it.next();
                    if (id != null && !seen.contains(id)) {
                        result.add(id);
                        seen.add(id);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Maps each id to its 1-based position, because i is incremented before the put: [7, 3] gives
     * {7=1, 3=2}. A repeated id keeps its last position.
     */
    private Map indexById(ArrayList ids) {
        HashMap map = new HashMap();
        int i = 0;
        while (i < ids.size()) {
            Long l = (Long) ids.get(i);
            i++;
            map.put(l, Integer.valueOf(i));
        }
        return map;
    }

    /**
     * The stored nbr_elements is used only when the elements string is non-blank; a null or blank
     * string reports 0 whatever the count column holds.
     */
    public final int readElementCount(Cursor cursor) {
        String elements = cursor.getString(cursor.getColumnIndexOrThrow("elements"));
        if (elements != null) {
            if (elements.trim().length() != 0) {
                return cursor.getInt(cursor.getColumnIndexOrThrow("nbr_elements"));
            }
        }
        return 0;
    }

    /**
     * Writes visible as 1 or 0 for an existing list that is general or private and in state 1; a
     * missing row, any other category or any other state returns false with no write.
     */
    @Override
    public boolean setFlag(long id, boolean visible) {
        Cursor cursor = null;
        try {
            cursor = this.listDatabase.findById(id);
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            if (!("general".equals(category) || "private".equals(category)) || state != 1) {
                return false;
            }
            int visibleCount = visible ? 1 : 0;
            this.listDatabase.updateVisibility(visibleCount, id);
            return true;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Adds the given entries to an active private list.
    @Override
    public SessionStats updateNames(long listId, List list) {
        // Nulls and duplicates are removed first, so counts refer to distinct ids. Each
        // SessionStats here gets, in order, the success flag, the distinct requested count, the
        // added count, the skipped count and the list size after the call.
        ArrayList uniqueIds = uniqueIds(list);
        if (uniqueIds.isEmpty()) {
            return new SessionStats(false, 0, 0, 0, 0);
        }
        Cursor cursor = null;
        try {
            cursor = this.listDatabase.findById(listId);
            if (cursor == null || cursor.getCount() <= 0) {
                // A missing list reports every requested id as skipped and a size of 0.
                return new SessionStats(false, uniqueIds.size(), 0, uniqueIds.size(), 0);
            }
            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            ArrayList readIds = readIds(cursor);
            if ("private".equals(category)) {
                if (state == 1) {
                    // The set gives fast membership checks while readIds keeps the stored order,
                    // and new ids go at the end. Example: list [1, 2] and request [2, 3, 3] give
                    // distinct [2, 3], one skip, one add, stored [1, 2, 3] and stats (true, 2, 1,
                    // 1, 3).
                    HashSet hashSet = new HashSet(readIds);
                    int addedCount = 0;
                    int skippedCount = 0;
                    for (Object obj : uniqueIds) {
                        Long entryId = (Long) obj;
                        if (hashSet.contains(entryId)) {
                            skippedCount++;
                        } else {
                            readIds.add(entryId);
                            hashSet.add(entryId);
                            addedCount++;
                        }
                    }
                    // Nothing is written when every requested id was already present.
                    if (addedCount > 0) {
                        this.listDatabase.updateElements(PipeIdParser.joinIdList(readIds), readIds.size(), listId);
                    }
                    return new SessionStats(true, uniqueIds.size(), addedCount, skippedCount, readIds.size());
                }
            }
            // A list that is not private or not in state 1 stays unchanged and reports all ids
            // skipped along with its current size.
            return new SessionStats(false, uniqueIds.size(), 0, uniqueIds.size(), readIds.size());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Moves the given entries from the first list into the second one; both must be active private lists.
    @Override
    public SessionStats replaceItems(long targetId, long sourceId, List list) {
        // Here the first list is targetId and the second is sourceId. The same id for both returns
        // early, before either row is read.
        ArrayList uniqueIds = uniqueIds(list);
        if (uniqueIds.isEmpty()) {
            return new SessionStats(false, uniqueIds.size(), 0, uniqueIds.size(), 0);
        }
        if (targetId == sourceId) {
            return new SessionStats(false, uniqueIds.size(), 0, uniqueIds.size(), 0);
        }

        Cursor targetCursor = null;
        Cursor sourceCursor = null;
        try {
            targetCursor = this.listDatabase.findById(targetId);
            sourceCursor = this.listDatabase.findById(sourceId);
            if (targetCursor != null && targetCursor.getCount() > 0
                    && sourceCursor != null && sourceCursor.getCount() > 0) {
                String targetCat = targetCursor.getString(targetCursor.getColumnIndexOrThrow("categorie"));
                int targetState = targetCursor.getInt(targetCursor.getColumnIndexOrThrow("etat"));
                String sourceCat = sourceCursor.getString(sourceCursor.getColumnIndexOrThrow("categorie"));
                int sourceState = sourceCursor.getInt(sourceCursor.getColumnIndexOrThrow("etat"));
                ArrayList targetIds = readIds(targetCursor);
                ArrayList sourceIds = readIds(sourceCursor);

                // Both rows must be private and in state 1; otherwise nothing is written and the
                // target's current size is reported.
                if (!"private".equals(targetCat) || targetState != 1 || !"private".equals(sourceCat) || sourceState != 1) {
                    return new SessionStats(false, uniqueIds.size(), 0, uniqueIds.size(), targetIds.size());
                }

                // Every stored occurrence of a requested id is dropped from the target, so
                // removedCount counts stored occurrences rather than distinct ids.
                Set removeSet = new HashSet(uniqueIds);
                ArrayList newTargetIds = new ArrayList();
                int addedCount = 0;
                int removedCount = 0;
                for (Object obj : targetIds) {
                    Long entryId = (Long) obj;
                    if (removeSet.contains(entryId)) {
                        removedCount++;
                    } else {
                        newTargetIds.add(entryId);
                    }
                }

                Set existingTarget = new HashSet(targetIds);
                Set existingSource = new HashSet(sourceIds);
                int skipCount = 0;
                // Only ids actually found in the target are carried over. A requested id absent
                // from the target is neither added nor counted as skipped, and one already in the
                // source counts as skipped. Example: target [1, 2, 3], source [3] and request [2,
                // 3, 9] give target [1], source [3, 2], removed 2, skipped 1 and stats (true, 3,
                // 2, 1, 1).
                for (Object obj : uniqueIds) {
                    Long entryId = (Long) obj;
                    if (!existingTarget.contains(entryId)) {
                        continue;
                    }
                    if (existingSource.contains(entryId)) {
                        skipCount++;
                    } else {
                        sourceIds.add(entryId);
                        existingSource.add(entryId);
                        addedCount++;
                    }
                }

                // The source row is written before the target row, and each write happens only
                // when its own count is above zero.
                if (addedCount > 0) {
                    this.listDatabase.updateElements(PipeIdParser.joinIdList(sourceIds), sourceIds.size(), sourceId);
                }
                if (removedCount > 0) {
                    this.listDatabase.updateElements(PipeIdParser.joinIdList(newTargetIds), newTargetIds.size(), targetId);
                }

                // Unlike the add methods, the third value is the number removed from the target
                // and the last is the target's new size.
                return new SessionStats(true, uniqueIds.size(), removedCount, skipCount, newTargetIds.size());
            }

            // Reached when either row is missing.
            return new SessionStats(false, uniqueIds.size(), 0, uniqueIds.size(), 0);
        } finally {
            if (targetCursor != null) {
                targetCursor.close();
            }
            if (sourceCursor != null) {
                sourceCursor.close();
            }
        }
    }

    @Override
    public void close() {
        this.entryDatabase.notifyChanged();
        this.listDatabase.invalidateCache();
    }

    // Adds the given entries to an active private list.
    @Override
    public SessionStats deleteItems(long listId, List list) {
        // Follows the same flow as updateNames: distinct ids not yet in the list are appended, and
        // the row is rewritten only when at least one was added. Example: list [4] and request [4,
        // 6] give stored [4, 6] and stats (true, 2, 1, 1, 2).
        ArrayList uniqueIds = uniqueIds(list);
        if (uniqueIds.isEmpty()) {
            return new SessionStats(false, 0, 0, 0, 0);
        }
        Cursor cursor = null;
        try {
            cursor = this.listDatabase.findById(listId);
            if (cursor != null && cursor.getCount() > 0) {
                String cat = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
                int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
                ArrayList ids = readIds(cursor);
                if ("private".equals(cat)) {
                    if (state == 1) {
                        HashSet existing = new HashSet(ids);
                        int added = 0;
                        int skipped = 0;
                        for (Object obj : uniqueIds) {
                            Long id = (Long) obj;
                            if (existing.contains(id)) {
                                skipped++;
                            } else {
                                ids.add(id);
                                existing.add(id);
                                added++;
                            }
                        }
                        if (added > 0) {
                            this.listDatabase.updateElements(PipeIdParser.joinIdList(ids), ids.size(), listId);
                        }
                        return new SessionStats(true, uniqueIds.size(), added, skipped, ids.size());
                    }
                }
                // Wrong category or state: the list is unchanged, all ids are reported skipped,
                // and its current size is returned.
                return new SessionStats(false, uniqueIds.size(), 0, uniqueIds.size(), ids.size());
            }
            return new SessionStats(false, uniqueIds.size(), 0, uniqueIds.size(), 0);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a new empty list for any id without reading either DAO.
     */
    @Override
    public List getItemIds(long listId) {
        return new ArrayList();
    }

    // Creates a private list holding a copy of an active general list's entries.
    @Override
    public long insertRecord(long referenceId, String displayName) {
        // The name is trimmed before the checks and before it is stored. A blank name, or one
        // already used by a personal list regardless of case, returns -1. Passing 0 as excludedId
        // skips no existing list unless one has id 0.
        String name = nullToEmpty(displayName).trim();
        if (name.length() == 0) {
            return -1L;
        }
        if (!matchesName(name, 0L)) {
            return -1L;
        }
        Cursor cursor = null;
        try {
            cursor = this.listDatabase.findById(referenceId);
            if (cursor != null && cursor.getCount() > 0) {
                String cat = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
                int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
                // Only an active general list can be copied; its ids are re-joined and stored in
                // the new private list, with the name passed for both name arguments. Every failed
                // check returns -1, and on success the DAO's return value is passed through.
                if ("general".equals(cat)) {
                    if (state == 1) {
                        return this.listDatabase.insertPrivateList(name, name, PipeIdParser.joinIdList(readIds(cursor)), this.appContext);
                    }
                }
                return -1L;
            }
            return -1L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Resolves nameFilter to a ListEntry through the provider in MANAGE_LISTS mode, then queries
     * list rows by that entry's name and description. An unknown filter gives an empty list.
     * Callers in this class pass "personal".
     */
    @Override
    public List findIdsByText(String nameFilter) {
        ListEntry query = this.permissionChecker.getListById(nameFilter, this.appContext, ListMode.MANAGE_LISTS);
        if (query == null) {
            return new ArrayList();
        }
        String language = AppPreferences.getLanguage(this.appContext);
        // Titles use nom_fr only when the app language is exactly "fr"; every other language reads
        // nom_en, which readListName also uses as its fallback.
        String nameColumn = "nom_en";
        if (language.equals("fr")) {
            nameColumn = "nom_fr";
        }
        String name = query.getName();
        String description = query.getDescription();
        ArrayList decks = new ArrayList();
        Cursor cursor = null;
        try {
            cursor = this.listDatabase.queryFiltered(name, description);
            if (cursor != null) {
                // Rewinding to -1 makes the first moveToNext land on row 0 wherever the DAO left
                // the cursor.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    decks.add(readList(cursor, nameColumn));
                }
            }
            return decks;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Merges the first list into the second one and marks the first one as deleted.
    @Override
    public SessionStats fetchRow(long sourceId, long targetId) {
        // The first list is sourceId and the second is targetId. Merging a list into itself
        // returns early with all counts 0.
        if (sourceId == targetId) {
            return new SessionStats(false, 0, 0, 0, 0);
        }
        Cursor sourceCursor = null;
        Cursor targetCursor = null;
        try {
            sourceCursor = this.listDatabase.findById(sourceId);
            targetCursor = this.listDatabase.findById(targetId);
            if (sourceCursor != null && sourceCursor.getCount() > 0
                    && targetCursor != null && targetCursor.getCount() > 0) {
                String sourceCat = sourceCursor.getString(sourceCursor.getColumnIndexOrThrow("categorie"));
                int sourceState = sourceCursor.getInt(sourceCursor.getColumnIndexOrThrow("etat"));
                String targetCat = targetCursor.getString(targetCursor.getColumnIndexOrThrow("categorie"));
                int targetState = targetCursor.getInt(targetCursor.getColumnIndexOrThrow("etat"));
                // Source ids are deduplicated so counts refer to distinct entries, while target
                // ids keep their stored order and repeats, and new ids go at the end. Example:
                // source [4, 5, 5] into target [5] gives target [5, 4], added 1, skipped 1 and
                // stats (true, 2, 1, 1, 2).
                ArrayList sourceIds = uniqueIds(readIds(sourceCursor));
                ArrayList destIds = readIds(targetCursor);
                if ("private".equals(sourceCat)) {
                    if (sourceState == 1) {
                        if ("private".equals(targetCat) && targetState == 1) {
                            HashSet existing = new HashSet(destIds);
                            int added = 0;
                            int skipped = 0;
                            for (Object obj : sourceIds) {
                                Long id = (Long) obj;
                                if (existing.contains(id)) {
                                    skipped++;
                                } else {
                                    destIds.add(id);
                                    existing.add(id);
                                    added++;
                                }
                            }
                            if (added > 0) {
                                this.listDatabase.updateElements(PipeIdParser.joinIdList(destIds), destIds.size(), targetId);
                            }
                            // The source is set to state 3 after the target write, even when
                            // nothing was added because every entry was already in the target.
                            this.listDatabase.updateState(3, sourceId);
                            return new SessionStats(true, sourceIds.size(), added, skipped, destIds.size());
                        }
                    }
                }
                // If either list is not private or not in state 1, nothing is written and all
                // distinct source entries are reported as skipped.
                return new SessionStats(false, sourceIds.size(), 0, sourceIds.size(), destIds.size());
            }
            return new SessionStats(false, 0, 0, 0, 0);
        } finally {
            if (sourceCursor != null) {
                sourceCursor.close();
            }
            if (targetCursor != null) {
                targetCursor.close();
            }
        }
    }

    /**
     * Returns summaries for a list's entries in the list's stored order, each ranked by its
     * 1-based position there.
     */
    @Override
    public List listForParent(long listId) {
        ArrayList ids = loadEntryIds(listId);
        ArrayList result2 = new ArrayList();
        if (ids.isEmpty()) {
            return result2;
        }
        Cursor cursor = null;
        HashMap map = new HashMap();
        Map rankById = indexById(ids);
        try {
            // Rows come back in the entry DAO's order, so they are first collected by row id and
            // then emitted by walking ids. Ids with no vocabulary row are dropped, and a repeated
            // id yields the same summary object twice.
            cursor = this.entryDatabase.findByIds(ids, null);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    VocabWord word = new VocabWord(cursor);
                    Long rowId = word.getRowId();
                    // A row whose id is missing from rankById gets rank 0.
                    Integer rank = (Integer) rankById.get(rowId);
                    int searchRank = 0;
                    if (rank != null) {
                        searchRank = rank.intValue();
                    }
                    map.put(rowId, toSearchSummary(word, searchRank));
                }
            }
            for (Object obj : ids) {
                Long entryId = (Long) obj;
                CategoryInfo info = (CategoryInfo) map.get(entryId);
                if (info != null) {
                    result2.add(info);
                }
            }
            return result2;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Delegates to the provider in MANAGE_LISTS mode without reading either DAO.
     */
    @Override
    public List listAll() {
        return this.permissionChecker.getLists(this.appContext, ListMode.MANAGE_LISTS);
    }

    // Removes the given entries from an active private list.
    @Override
    public SessionStats updateItems(long listId, List list) {
        // Unlike the add methods, the input is not deduplicated, so list.size() counts repeats and
        // nulls, and skipped is that size minus the number removed.
        if (list == null || list.isEmpty()) {
            return new SessionStats(false, 0, 0, 0, 0);
        }
        Cursor cursor = null;
        try {
            cursor = this.listDatabase.findById(listId);
            if (cursor == null || cursor.getCount() <= 0) {
                return new SessionStats(false, list.size(), 0, list.size(), 0);
            }
            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            if ("private".equals(category)) {
                if (state == 1) {
                    ArrayList readIds = readIds(cursor);
                    HashSet hashSet = new HashSet(list);
                    ArrayList arrayList = new ArrayList();
                    int removedCount = 0;
                    // Example: stored [1, 2, 3] and request [2, 2, 9] give stored [1, 3], one
                    // removal and stats (true, 3, 1, 2, 2).
                    for (Object obj : readIds) {
                        Long entryId = (Long) obj;
                        if (hashSet.contains(entryId)) {
                            removedCount++;
                        } else {
                            arrayList.add(entryId);
                        }
                    }
                    if (removedCount > 0) {
                        this.listDatabase.updateElements(PipeIdParser.joinIdList(arrayList), arrayList.size(), listId);
                    }
                    return new SessionStats(true, list.size(), removedCount, list.size() - removedCount, arrayList.size());
                }
            }
            // With the wrong category or state, the ids are read only to report the current size.
            return new SessionStats(false, list.size(), 0, list.size(), readIds(cursor).size());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Marks an active private list as deleted.
    @Override
    public boolean exists(long removedId) {
        Cursor cursor = null;
        try {
            // Returns true only after writing state 3; a missing row, another category or another
            // state returns false with no write.
            cursor = this.listDatabase.findById(removedId);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
                    int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
                    if ("private".equals(category)) {
                        if (state == 1) {
                            this.listDatabase.updateState(3, removedId);
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    // Renames an active private list.
    @Override
    public boolean hasName(long listId, String name) {
        // The trimmed name is what gets checked and stored. The list being renamed is left out of
        // the uniqueness check, so changing only the case or spacing of its own name passes, while
        // a clash with another personal list returns false.
        String value = nullToEmpty(name).trim();
        if (value.length() == 0) {
            return false;
        }
        if (!matchesName(value, listId)) {
            return false;
        }
        Cursor cursor = null;
        try {
            cursor = this.listDatabase.findById(listId);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
                    int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
                    if ("private".equals(category)) {
                        if (state == 1) {
                            // The same value is written to both name arguments.
                            this.listDatabase.updateNames(value, value, listId);
                            return true;
                        }
                    }
                    return false;
                }
            }
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List queryIds(long referenceId, String query, CancellationSignal signal) {
        // Searches the vocabulary and returns ranked summaries of hits that are not already in the
        // reference list.
        String source = nullToEmpty(query).trim();
        ArrayList indices = new ArrayList();
        // A blank query or an already cancelled signal returns an empty list before any database
        // access.
        if (source.length() == 0 || (signal != null && signal.isCanceled())) {
            return indices;
        }
        Set<Long> entryIds = new HashSet<>(loadEntryIds(referenceId));
        Cursor cursor = null;
        try {
            cursor = openSearchCursor(source, signal);
            if (cursor != null) {
                cursor.moveToPosition(-1);
                // Ranks start at 1 and advance only for rows that are kept, so hits [10, 11, 12]
                // with 11 already in the list give 10 rank 1 and 12 rank 2.
                int count = 1;
                while (cursor.moveToNext()) {
                    // Cancellation during iteration discards the partial results and returns a
                    // fresh empty list; the finally block still closes the cursor.
                    if (signal != null && signal.isCanceled()) {
                        return new ArrayList();
                    }
                    VocabWord word = new VocabWord(cursor);
                    if (!entryIds.contains(word.getRowId())) {
                        indices.add(toSearchSummary(word, count));
                        count++;
                    }
                }
            }
            return indices;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Creates an empty private list named by the trimmed title. It applies the same blank and
     * uniqueness checks as insertRecord and returns -1 when either fails. The elements string is
     * stored empty, which readElementCount reports as 0 entries.
     */
    @Override
    public long lookupId(String title) {
        String name = nullToEmpty(title).trim();
        if (name.length() == 0) {
            return -1L;
        }
        if (!matchesName(name, 0L)) {
            return -1L;
        }
        return this.listDatabase.insertPrivateList(name, name, "", this.appContext);
    }

    /**
     * Returns true when the name is free: its key is non-blank and equals no personal deck's
     * subtitle key, leaving out the deck whose id is excludedId. "Verbs " clashes with an existing
     * "verbs". Each call reloads all personal decks through findIdsByText.
     */
    @Override
    public boolean matchesName(String name, long excludedId) {
        String normalized = normalizeName(name);
        if (normalized.length() == 0) {
            return false;
        }
        Iterator it = findIdsByText("personal").iterator();
        while (it.hasNext()) {
            Deck row = (Deck) it.next();
            if (row.getId() != excludedId) {
                String existingName = normalizeName(row.getSubtitle());
                if (normalized.equals(existingName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Wraps the row's Deck, titled in the app language with readListName's fallbacks, in a
     * DeckFilter; a missing row gives null.
     */
    @Override
    public DeckFilter openCursor(long listId) {
        String language = AppPreferences.getLanguage(this.appContext);
        String column = language.equals("fr") ? "nom_fr" : "nom_en";
        Cursor cursor = null;
        try {
            cursor = this.listDatabase.findById(listId);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    Deck deck = readList(cursor, column);
                    return new DeckFilter(deck);
                }
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Collects the personal decks in state ACTIVE, leaving out the deck with id parentId, in
     * findIdsByText's order.
     */
    @Override
    public List listByParent(long parentId) {
        ArrayList result = new ArrayList();
        Iterator it = findIdsByText("personal").iterator();
        while (it.hasNext()) {
            Deck row = (Deck) it.next();
            if (row.getId() != parentId && row.getState() == DeckState.ACTIVE) {
                result.add(row);
            }
        }
        return result;
    }

    /**
     * The headword is the kanji when present, else the kana, else the romaji. Meanings separated
     * by "|" are shown joined with ", ", so "eat|consume" becomes "eat, consume". searchText joins
     * headword, the three forms, gloss, both definitions, translation, natures and meaning with
     * single spaces, so empty fields leave repeated spaces.
     */
    public final CategoryInfo toSearchSummary(VocabWord word, int rank) {
        String kanji = nullToEmpty(word.getKanji());
        String kana = nullToEmpty(word.getKana());
        String romaji = nullToEmpty(word.getRomaji());
        String headword = kanji.length() > 0 ? kanji : kana;
        if (headword.length() == 0) {
            headword = romaji;
        }
        String language = AppPreferences.getLanguage(this.appContext);
        String gloss = nullToEmpty(word.getMeaningText(language, 3, false));
        String part = nullToEmpty(word.getLocalizedNaturesJoined(this.appContext, 1, ", "));
        String translation = nullToEmpty(word.getMeaning(language)).replace("|", ", ");
        String searchText = headword + " " + kanji + " " + kana + " " + romaji + " " + gloss + " " + nullToEmpty(word.getEnglishDef()) + " " + nullToEmpty(word.getFrenchDef()) + " " + nullToEmpty(word.getTranslation()) + " " + part + " " + translation;
        return new ListSummaryItem(word.getRowId(), rank, headword, gloss, kanji, kana, romaji, part, translation, word.getJlptLevel(), word.getLevel(), searchText);
    }

    // Uses the full-text index when it is installed, otherwise falls back to a plain text search.
    public final Cursor openSearchCursor(String query, CancellationSignal signal) {
        // With full-text search disabled, the plain text search runs and the signal is not passed
        // on.
        if (!JaSenseiApplication.isFtsEnabled(this.appContext)) {
            return this.entryDatabase.searchByText(query, false);
        }
        try {
            // The index build runs before every indexed search, and the indexed query runs only if
            // the install state reads 1 afterwards. Any exception from building or querying is
            // swallowed and leads to the fallback below.
            SearchIndexer.buildSearchIndex(this.appContext);
            if (FtsIndexManager.getInstallState(this.appContext) == 1) {
                return this.entryDatabase.search(query, false, signal);
            }
        } catch (Exception ex) {
        }
        // A cancelled caller gets null instead of a fallback cursor; queryIds treats null as no
        // results.
        if (signal != null && signal.isCanceled()) {
            return null;
        }
        return this.entryDatabase.searchByText(query, false);
    }
}
