/*
 * Keeps kanji lists in a lists table and resolves their members against a kanji table, behind the
 * DatabaseBridge and IdQuery interfaces. Each list row stores its member ids as one "elements"
 * string. parseElements turns that string into a Long list, and PipeIdParser.joinIdList turns the
 * list back, saved together with the new count. The mutating methods follow one pattern: load the
 * row by id, check that its category and state allow the change (usually a "private" list in state
 * 1), edit the id list in memory, and write it back only when it changed. Both database handles
 * are opened in the constructor and stay open until close(). Deletions are soft: the row's state
 * is set to 3, which toListState reads as DELETED.
 */
package app.lists;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.database.KanjiDb;
import app.database.KanjiListsDbAdapter;
import app.deck.CategoryInfo;
import app.deck.Deck;
import app.deck.DeckFilter;
import app.deck.DeckState;
import app.deck.DeckType;
import app.deck.SessionStats;
import app.idlist.PipeIdParser;
import app.kanji2.KanjiEntry;
import app.list.category.ListCategories;
import app.lists.model.ListEntry;
import app.lists.model.ListMode;
import app.prefs.AppPreferences;
import db.bridge.DatabaseBridge;
import db.bridge.IdQuery;

public class ListRepository implements DatabaseBridge, IdQuery {

    /**
     * Application context from the constructor. It is passed on to the list table, to preference
     * lookups and to list creation.
     */
    public final Context appContext;
    /**
     * Source of list access entries and category listings, used by findIdsByText and listAll.
     */
    public final ListCategories accessControl;
    /**
     * Kanji table, read for list members, searches and candidates. It is opened in the constructor
     * and closed by close().
     */
    public final KanjiDb itemTable;
    /**
     * List table holding each list's category, state, names and elements string; every read and
     * write of list rows goes through it.
     */
    public final KanjiListsDbAdapter listTable;

    /**
     * Opens both tables immediately, so callers can query right after construction and must call
     * close() when done. The application context is kept rather than the caller's context.
     */
    public ListRepository(Context context) {
        this.appContext = context.getApplicationContext();
        this.accessControl = new ListCategories();
        this.itemTable = new KanjiDb(appContext);
        this.listTable = new KanjiListsDbAdapter(appContext);

        itemTable.open5();
        listTable.open();
    }

    // ====================
    // Helpers simples
    // ====================

    public final String normalize(String name) {
        // Trims and lowercases with Locale.US, so name comparisons in matchesName do not depend on
        // the device locale. Null becomes the empty string.
        return nonNull(name).trim().toLowerCase(Locale.US);
    }

    public final String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Narrows list ids to ints for insertListFromIndices. Example: [5, null, -2, 3000000000] gives
     * [5], since null is skipped, -2 is not positive and 3000000000 exceeds Integer.MAX_VALUE.
     * Null or empty input gives an empty list.
     */
    public final ArrayList<Integer> toIntIds(ArrayList<Long> ids) {
        ArrayList<Integer> out = new ArrayList<>();

        if (ids == null || ids.isEmpty()) {
            return out;
        }

        for (Long id : ids) {
            if (id == null) {
                continue;
            }

            // Seuls les ids positifs qui tiennent dans un int sont conservés.
            if (id > 0L && id <= Integer.MAX_VALUE) {
                out.add(id.intValue());
            }
        }

        return out;
    }

    @Override
    public boolean setFlag(long deckId, boolean visible) {
        Cursor cursor = null;

        try {
            // INIT DECK 1 : charger les métadonnées du deck demandé.
            cursor = listTable.queryById(deckId, null);

            // CERTIF DECK 1 : garder uniquement un deck général ou personnel actif.
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }

            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));

            // State 1 is the value toListState reads as ACTIVE.
            if ((!"general".equals(category) && !"private".equals(category))
                    || state != 1) {
                return false;
            }

            // MAJ DECK 1 : appliquer la nouvelle visibilité.
            listTable.updateVisible(visible ? 1 : 0, deckId);
            return true;

        } finally {
            // FIN DECK 1 : libérer le curseur.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public SessionStats updateNames(long deckId, List<Long> itemIds) {
        // ENTREE DECK 1 : retirer les doublons avant d'interroger SQLite.
        ArrayList<Long> requestedIds = distinctIds(itemIds);
        // Count of distinct non-null requested ids. Every failure result puts all of them in the
        // duplicates slot and reports none added.
        int iteration = requestedIds.size();

        if (iteration == 0) {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor cursor = null;

        try {
            // INIT DECK 1 : charger le deck cible.
            cursor = listTable.queryById(deckId, null);

            // CERTIF DECK 1 : valider le deck et ses éléments actuels.
            if (cursor == null || cursor.getCount() <= 0) {
                return new SessionStats(false, iteration, 0, iteration, 0);
            }

            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            // Parsed before the category check, so the rejection result can still report the
            // list's current size.
            ArrayList<Long> currentIds = parseElements(cursor);

            if (!"private".equals(category) || state != 1) {
                return new SessionStats(false, iteration, 0, iteration, currentIds.size());
            }

            // INIT DECK 2 : rechercher les ids qu'il faudra ajouter.
            Set<Long> currentSet = new HashSet<>(currentIds);
            int added = 0;
            int duplicates = 0;

            for (Long id : requestedIds) {
                if (currentSet.contains(id)) {
                    duplicates++;
                    continue;
                }

                currentIds.add(id);
                currentSet.add(id);
                added++;
            }

            // When nothing was added the row is left untouched, but the result still reports
            // success.
            if (added > 0) {
                // MAJ DECK 1 : enregistrer le deck enrichi dans SQLite.
                String updatedElements = PipeIdParser.joinIdList(currentIds);
                // The stored count is taken from the merged list, so it matches the written
                // elements.
                listTable.updateElements(updatedElements, currentIds.size(), deckId);
            }

            // FIN DECK 1 : retourner directement la comptabilité de session.
            return new SessionStats(true, iteration, added, duplicates, currentIds.size());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public SessionStats replaceItems(long sourceDeckId, long targetDeckId, List<Long> itemIds) {
        // ENTREE DECK 1 : retirer les doublons des ids demandés au déplacement.
        ArrayList<Long> requestedIds = distinctIds(itemIds);
        int iteration = requestedIds.size();

        // Equal ids are refused before any query, since source and target would be the same row.
        if (iteration == 0 || sourceDeckId == targetDeckId) {
            return new SessionStats(false, iteration, 0, iteration, 0);
        }

        // INIT DECK 1 : charger le deck source à nettoyer.
        Cursor sourceCursor = listTable.queryById(sourceDeckId, null);
        Cursor targetCursor = null;

        try {
            // INIT DECK 2 : charger le deck de destination.
            targetCursor = listTable.queryById(targetDeckId, null);

            // CERTIF DECK 1 : les deux decks doivent être personnels actifs.
            if (sourceCursor == null || sourceCursor.getCount() <= 0
                    || targetCursor == null || targetCursor.getCount() <= 0) {
                return new SessionStats(false, iteration, 0, iteration, 0);
            }

            String sourceCategory = sourceCursor.getString(sourceCursor.getColumnIndexOrThrow("categorie"));
            int sourceState = sourceCursor.getInt(sourceCursor.getColumnIndexOrThrow("etat"));
            String targetCategory = targetCursor.getString(targetCursor.getColumnIndexOrThrow("categorie"));
            int targetState = targetCursor.getInt(targetCursor.getColumnIndexOrThrow("etat"));

            ArrayList<Long> sourceIds = parseElements(sourceCursor);
            ArrayList<Long> targetIds = parseElements(targetCursor);

            if (!"private".equals(sourceCategory) || sourceState != 1
                    || !"private".equals(targetCategory) || targetState != 1) {
                return new SessionStats(false, iteration, 0, iteration, sourceIds.size());
            }

            // INIT DECK 3 : séparer les ids à retirer de ceux qui restent dans la source.
            Set<Long> requestedSet = new HashSet<>(requestedIds);
            ArrayList<Long> remainingSourceIds = new ArrayList<>();
            int copied = 0;
            int removed = 0;

            // Every occurrence of a requested id is removed, so an id stored twice counts twice in
            // removed.
            for (Long itemId : sourceIds) {
                if (requestedSet.contains(itemId)) {
                    removed++;
                    continue;
                }

                remainingSourceIds.add(itemId);
            }

            Set<Long> sourceSet = new HashSet<>(sourceIds);
            Set<Long> targetSet = new HashSet<>(targetIds);
            int duplicates = 0;

            // Walks the requested ids, not the source, so the target gains ids in request order.
            // Ids absent from the source are skipped without being counted.
            for (Long itemId : requestedIds) {
                if (!sourceSet.contains(itemId)) {
                    continue;
                }

                // An id already in the target is still removed from the source, so the move
                // completes even when nothing is copied.
                if (targetSet.contains(itemId)) {
                    duplicates++;
                    continue;
                }

                targetIds.add(itemId);
                targetSet.add(itemId);
                copied++;
            }

            // The target is written before the source, and each write happens only if its list
            // changed.
            if (copied > 0) {
                // MAJ DECK 1 : enregistrer le deck de destination enrichi.
                listTable.updateElements(PipeIdParser.joinIdList(targetIds), targetIds.size(), targetDeckId);
            }

            if (removed > 0) {
                // MAJ DECK 2 : enregistrer le deck source après retrait.
                listTable.updateElements(PipeIdParser.joinIdList(remainingSourceIds), remainingSourceIds.size(), sourceDeckId);
            }

            // FIN DECK 1 : retourner la comptabilité du déplacement.
            return new SessionStats(true, iteration, removed, duplicates, remainingSourceIds.size());

        } finally {
            if (sourceCursor != null) {
                sourceCursor.close();
            }

            if (targetCursor != null) {
                targetCursor.close();
            }
        }
    }

    @Override
    public void close() {
        // Closes both handles opened in the constructor; nothing in this class reopens them.
        itemTable.close();
        listTable.closeHelper();
    }

    @Override
    public SessionStats deleteItems(long deckId, List<Long> itemIds) {
        // ENTREE DECK 1 : retirer les doublons des ids demandés.
        ArrayList<Long> requestedIds = distinctIds(itemIds);
        int iteration = requestedIds.size();

        if (iteration == 0) {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor cursor = null;

        try {
            // INIT DECK 1 : charger le deck cible.
            cursor = listTable.queryById(deckId, null);

            // CERTIF DECK 1 : valider le deck et ses éléments actuels.
            if (cursor == null || cursor.getCount() <= 0) {
                return new SessionStats(false, iteration, 0, iteration, 0);
            }

            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            ArrayList<Long> currentIds = parseElements(cursor);

            if (!"private".equals(category) || state != 1) {
                return new SessionStats(false, iteration, 0, iteration, currentIds.size());
            }

            // INIT DECK 2 : ajouter les ids absents du deck.
            Set<Long> currentSet = new HashSet<>(currentIds);
            int added = 0;
            int duplicates = 0;

            for (Long id : requestedIds) {
                if (currentSet.contains(id)) {
                    duplicates++;
                    continue;
                }

                currentIds.add(id);
                currentSet.add(id);
                added++;
            }

            if (added > 0) {
                // MAJ DECK 1 : enregistrer le deck enrichi dans SQLite.
                String updatedElements = PipeIdParser.joinIdList(currentIds);
                listTable.updateElements(updatedElements, currentIds.size(), deckId);
            }

            // FIN DECK 1 : retourner directement la comptabilité de session.
            return new SessionStats(true, iteration, added, duplicates, currentIds.size());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<CategoryInfo> getItemIds(long deckId) {
        Set<Long> inDeck = new HashSet<>(loadItemIds(deckId));
        List<CategoryInfo> out = new ArrayList<>();
        Cursor cursor = null;

        try {
            cursor = itemTable.fetchWhere("1=1", "_id ASC", null);

            if (cursor != null) {
                // Rewinds to before the first row so the moveToNext loop starts at row 0.
                cursor.moveToPosition(-1);
                // Incremented only for kept entries, so places stay consecutive after skips.
                int place = 1;

                while (cursor.moveToNext()) {
                    KanjiEntry lemma = new KanjiEntry(cursor);
                    Long id = lemma.getId();

                    if (!inDeck.contains(id)) {
                        out.add(new CategoryInfo(id, place++, nonNull(lemma.getName()), getDisplayName(lemma)));
                    }
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return out;
    }

    @Override
    public long insertRecord(long copyId, String rawName) {
        String name = nonNull(rawName).trim();

        // CERTIF 1 : un nom vide n'est pas autorisé.
        if (name.length() == 0) {
            return -1;
        }

        // CERTIF 2 : aucune liste personnelle ne doit déjà porter ce nom.
        if (!matchesName(name, 0)) {
            return -1;
        }

        Cursor source = null;

        try {
            // INIT 1 : charger la liste qui servira de source de copie.
            source = listTable.queryById(copyId, null);

            // CERTIF 3 : la source doit exister, être générale et active.
            if (source == null || source.getCount() <= 0) {
                return -1;
            }

            String category = source.getString(source.getColumnIndexOrThrow("categorie"));
            int state = source.getInt(source.getColumnIndexOrThrow("etat"));

            if (!"general".equals(category) || state != 1) {
                return -1;
            }

            // INIT 2 : lire les ids source en entiers.
            ArrayList<Integer> sourceIds = toIntIds(parseElements(source));

            // MAJ 1 : créer une nouvelle liste à partir des ids source.
            return listTable.insertListFromIndices(
                    name,
                    name,
                    sourceIds,
                    appContext
            );

        } finally {
            if (source != null) {
                source.close();
            }
        }
    }

    @Override
    public List<Deck> findIdsByText(String query) {
        ListEntry access = accessControl.getList(query, appContext, ListMode.MANAGE_LISTS);

        if (access == null) {
            return new ArrayList<>();
        }

        final String projection = AppPreferences.getLanguage(appContext)
                .equals("fr")
                ? "nom_fr"
                : "nom_en";

        List<Deck> results = new ArrayList<>();
        Cursor cursor = null;

        try {
            // The entry's name and description are the two query arguments.
            cursor = listTable.queryWhere(
                    access.getName(),
                    access.getDescription()
            );

            if (cursor != null) {
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    // FIN 1..N : convertir la ligne SQLite en Deck.
                    results.add(readList(cursor, projection));
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return results;
    }

    @Override
    public SessionStats fetchRow(long listId, long otherId) {
        if (listId == otherId) {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor first = null;
        Cursor second = null;

        try {
            // INIT 1 : charger la liste source de la fusion.
            first = listTable.queryById(listId, null);

            // INIT 2 : charger la liste cible de la fusion.
            second = listTable.queryById(otherId, null);

            // CERTIF 1 : les deux lignes doivent exister.
            if (first == null || first.getCount() <= 0 || second == null || second.getCount() <= 0) {
                return new SessionStats(false, 0, 0, 0, 0);
            }

            // INIT 3 : lire les métadonnées nécessaires aux règles de fusion.
            String firstCategory = first.getString(first.getColumnIndexOrThrow("categorie"));
            int firstState = first.getInt(first.getColumnIndexOrThrow("etat"));
            String secondCategory = second.getString(second.getColumnIndexOrThrow("categorie"));
            int secondState = second.getInt(second.getColumnIndexOrThrow("etat"));
            // Only the source is deduplicated. The target keeps its stored order and any repeats,
            // and its size in the result includes them.
            ArrayList<Long> firstIds = distinctIds(parseElements(first));
            ArrayList<Long> secondIds = parseElements(second);

            // CERTIF 2 : la fusion reste limitée aux listes personnelles actives.
            if (!"private".equals(firstCategory) || firstState != 1
                    || !"private".equals(secondCategory) || secondState != 1) {
                return new SessionStats(false, firstIds.size(), 0, firstIds.size(), secondIds.size());
            }

            // MAJ 1 : ajouter uniquement les ids absents du résultat final.
            Set<Long> secondSet = new HashSet<>(secondIds);
            int merged = 0;
            int skipped = 0;

            for (Long itemId : firstIds) {
                if (secondSet.contains(itemId)) {
                    skipped++;
                    continue;
                }

                secondIds.add(itemId);
                secondSet.add(itemId);
                merged++;
            }

            if (merged > 0) {
                // MAJ 2 : enregistrer la liste cible modifiée.
                String updatedElements = PipeIdParser.joinIdList(secondIds);
                listTable.updateElements(updatedElements, secondIds.size(), otherId);
            }

            // MAJ 3 : marquer la liste source comme supprimée (état 3).
            listTable.updateState(3, listId);

            // FIN 1 : retourner la comptabilité de la fusion.
            return new SessionStats(true, firstIds.size(), merged, skipped, secondIds.size());

        } finally {
            if (first != null) {
                first.close();
            }

            if (second != null) {
                second.close();
            }
        }
    }

    @Override
    public List<CategoryInfo> listForParent(long deckId) {
        ArrayList<Long> ids = loadItemIds(deckId);
        List<CategoryInfo> out = new ArrayList<>();

        if (ids.isEmpty()) {
            return out;
        }

        // Rows arrive in the cursor's sort order, so they are collected by id and then reordered
        // by the final loop over ids.
        Map<Long, CategoryInfo> byId = new HashMap<>();
        Map<Long, Integer> position = indexMap(ids);
        Cursor cursor = null;

        try {
            cursor = itemTable.fetchByIdsSorted(ids, null);

            if (cursor != null) {
                cursor.moveToPosition(-1);

                while (cursor.moveToNext()) {
                    KanjiEntry lemma = new KanjiEntry(cursor);
                    Long itemId = lemma.getId();
                    // indexMap keeps the last position of a repeated id; rank 0 is used only if an
                    // id from the cursor is not in the list.
                    Integer rank = position.get(itemId);
                    CategoryInfo info = new CategoryInfo(
                            itemId,
                            rank == null ? 0 : rank,
                            nonNull(lemma.getName()),
                            getDisplayName(lemma)
                    );
                    byId.put(itemId, info);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // A repeated id in the list adds the same CategoryInfo object again, with the last
        // position as its rank.
        for (Long id : ids) {
            CategoryInfo item = byId.get(id);
            if (item != null) {
                out.add(item);
            }
        }

        return out;
    }

    @Override
    public List<Deck> listAll() {
        return accessControl.getCategories(appContext, ListMode.MANAGE_LISTS);
    }

    @Override
    public SessionStats updateItems(long deckId, List<Long> itemIds) {
        // ENTREE DECK 1 : rien à faire sans ids demandés.
        if (itemIds == null || itemIds.isEmpty()) {
            return new SessionStats(false, 0, 0, 0, 0);
        }

        Cursor cursor = null;

        try {
            // INIT DECK 1 : charger le deck concerné.
            cursor = listTable.queryById(deckId, null);

            // CERTIF DECK 1 : valider le type et l'état du deck.
            if (cursor == null || cursor.getCount() <= 0) {
                return new SessionStats(false, itemIds.size(), 0, itemIds.size(), 0);
            }

            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
            ArrayList<Long> currentIds = parseElements(cursor);

            if (!"private".equals(category) || state != 1) {
                return new SessionStats(false, itemIds.size(), 0, itemIds.size(), currentIds.size());
            }

            // TRANSFORMATION DECK 1 : retirer les ids demandés du deck personnel actif.
            Set<Long> requestedIds = new HashSet<>(itemIds);
            ArrayList<Long> updatedIds = new ArrayList<>();
            int removed = 0;

            for (Long itemId : currentIds) {
                if (requestedIds.contains(itemId)) {
                    removed++;
                    continue;
                }

                updatedIds.add(itemId);
            }

            if (removed > 0) {
                // MAJ DECK 1 : enregistrer le deck réduit dans SQLite.
                String updatedElements = PipeIdParser.joinIdList(updatedIds);
                listTable.updateElements(updatedElements, updatedIds.size(), deckId);
            }

            // FIN DECK 1 : la statistique reporte la taille finale du deck.
            return new SessionStats(true, itemIds.size(), removed, itemIds.size() - removed, updatedIds.size());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public boolean exists(long deckId) {
        Cursor cursor = null;

        try {
            // INIT DECK 1 : charger le deck demandé.
            cursor = listTable.queryById(deckId, null);

            // CERTIF DECK 1 : garder uniquement un deck personnel actif.
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }

            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));

            if (!"private".equals(category) || state != 1) {
                return false;
            }

            // MAJ DECK 1 : marquer le deck comme supprimé (état 3).
            listTable.updateState(3, deckId);
            return true;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public boolean hasName(long deckId, String value) {
        // ENTREE DECK 1 : retirer les espaces autour du nom demandé.
        String title = nonNull(value).trim();

        // CERTIF DECK 1 : un nom vide n'est jamais accepté.
        if (title.length() == 0) {
            return false;
        }

        // CERTIF DECK 2 : le nom ne doit pas déjà exister sur un autre deck personnel.
        if (!matchesName(title, deckId)) {
            return false;
        }

        Cursor cursor = null;

        try {
            // INIT DECK 1 : charger le deck à renommer.
            cursor = listTable.queryById(deckId, null);

            // CERTIF DECK 3 : ne renommer qu'un deck personnel actif existant.
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }

            String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
            int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));

            if (!"private".equals(category) || state != 1) {
                return false;
            }

            // MAJ DECK 1 : appliquer le nouveau nom dans SQLite.
            listTable.updateNames(title, title, deckId);
            return true;

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public List<CategoryInfo> queryIds(long deckId, String query) {
        String needle = nonNull(query).trim();
        List<CategoryInfo> out = new ArrayList<>();

        if (needle.length() == 0) {
            return out;
        }

        Set<Long> inDeck = new HashSet<>(loadItemIds(deckId));
        Cursor cursor = null;

        try {
            cursor = itemTable.search(needle, null, "strokes ASC, _id ASC");

            if (cursor != null) {
                cursor.moveToPosition(-1);
                int place = 1;

                while (cursor.moveToNext()) {
                    KanjiEntry lemma = new KanjiEntry(cursor);
                    Long id = lemma.getId();

                    if (!inDeck.contains(id)) {
                        out.add(new CategoryInfo(id, place++, nonNull(lemma.getName()), getDisplayName(lemma)));
                    }
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return out;
    }

    @Override
    public long lookupId(String rawName) {
        String name = nonNull(rawName).trim();

        // CERTIF DECK 1 : ne créer aucun deck pour un nom vide.
        if (name.length() == 0) {
            return -1;
        }

        // CERTIF DECK 2 : le nom ne doit collisionner avec aucun deck personnel (deckId=0).
        if (!matchesName(name, 0)) {
            return -1;
        }

        // MAJ DECK 1 : créer un deck vide.
        return listTable.insertListFromIndices(
                name,
                name,
                new ArrayList<Integer>(),
                appContext
        );
    }

    @Override
    public boolean matchesName(String name, long deckId) {
        String requested = normalize(name);

        if (requested.length() == 0) {
            return false;
        }

        List<Deck> available = findIdsByText("personal");

        for (Deck item : available) {
            if (item.getId() == deckId) {
                continue;
            }

            String value = normalize(item.getSubtitle());
            if (requested.equals(value)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public DeckFilter openCursor(long deckId) {
        final String projection = AppPreferences.getLanguage(appContext)
                .equals("fr")
                ? "nom_fr"
                : "nom_en";
        Cursor cursor = null;

        try {
            // INIT 1 : charger la ligne précise du deck demandé.
            cursor = listTable.queryById(deckId, null);

            // CERTIF 1 : retourner null si le deck n'existe pas.
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }

            // FIN 1 : convertir la ligne en objet Deck.
            return new DeckFilter(readList(cursor, projection));

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public List<Deck> listByParent(long excludeId) {
        List<Deck> out = new ArrayList<>();
        List<Deck> all = findIdsByText("personal");

        for (Deck item : all) {
            if (item.getId() == excludeId) {
                continue;
            }

            if (item.getState() == DeckState.ACTIVE) {
                out.add(item);
            }
        }

        return out;
    }

    // ====================
    // Helpers
    // ====================

    public final Deck readList(Cursor cursor, String meaningColumn) {
        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        String category = cursor.getString(cursor.getColumnIndexOrThrow("categorie"));
        int state = cursor.getInt(cursor.getColumnIndexOrThrow("etat"));
        return new Deck(
                id,
                cursor.getString(cursor.getColumnIndexOrThrow("cloud_id")),
                readName(cursor, meaningColumn, id),
                "private".equals(category) ? DeckType.PERSONAL : DeckType.GENERAL,
                toListState(state),
                cursor.getString(cursor.getColumnIndexOrThrow("groupe")),
                cursor.getInt(cursor.getColumnIndexOrThrow("nbr_elements")),
                cursor.getInt(cursor.getColumnIndexOrThrow("visible")) == 1,
                cursor.getInt(cursor.getColumnIndexOrThrow("synchro")),
                cursor.getInt(cursor.getColumnIndexOrThrow("ordre"))
        );
    }

    /**
     * Falls back from the preferred column to nom_en and then to "List " + id, skipping null or
     * blank values. Example: blank nom_fr with nom_en "Verbs" gives "Verbs"; both blank on id 7
     * gives "List 7". A non-blank label is returned untrimmed.
     */
    public final String readName(Cursor cursor, String meaningColumn, long id) {
        String label = cursor.getString(cursor.getColumnIndexOrThrow(meaningColumn));
        if (label != null && label.trim().length() > 0) {
            return label;
        }

        String english = cursor.getString(cursor.getColumnIndexOrThrow("nom_en"));
        if (english != null && english.trim().length() > 0) {
            return english;
        }

        return "List " + id;
    }

    /**
     * Returns the parsed elements of a list, or an empty list when the row is missing, so callers
     * treat an unknown list as having no members.
     */
    public final ArrayList<Long> loadItemIds(long listId) {
        Cursor cursor = null;

        try {
            cursor = listTable.queryById(listId, null);
            if (cursor != null && cursor.getCount() > 0) {
                return parseElements(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return new ArrayList<>();
    }

    /**
     * Reads the "elements" column of the current row and parses it with PipeIdParser.parseIdList.
     */
    public final ArrayList<Long> parseElements(Cursor cursor) {
        String elements = cursor.getString(cursor.getColumnIndexOrThrow("elements"));
        return PipeIdParser.parseIdList(elements);
    }

    /**
     * Drops nulls and repeats while keeping first-occurrence order. Example: [4, 2, 4, null] gives
     * [4, 2]. Null or empty input gives an empty list.
     */
    public final ArrayList<Long> distinctIds(List<Long> itemIds) {
        ArrayList<Long> out = new ArrayList<>();

        if (itemIds == null || itemIds.isEmpty()) {
            return out;
        }

        Set<Long> seen = new HashSet<>();

        for (Long id : itemIds) {
            if (id != null && !seen.contains(id)) {
                out.add(id);
                seen.add(id);
            }
        }

        return out;
    }

    /**
     * Maps each id to its 1-based position, and a repeated id keeps its last position. Example:
     * [10, 20, 10] maps 10 to 3 and 20 to 2.
     */
    public final Map<Long, Integer> indexMap(ArrayList<Long> ids) {
        Map<Long, Integer> out = new HashMap<>();

        for (int index = 0; index < ids.size(); index++) {
            out.put(ids.get(index), index + 1);
        }

        return out;
    }

    public final String getDisplayName(KanjiEntry lemma) {
        // Meaning text in the current language preference; the other two arguments are passed as
        // they stand.
        return lemma.getMeaning(AppPreferences.getLanguage(appContext), 2, false);
    }

    /**
     * Maps the stored state codes: 1 ACTIVE, 2 UNINSTALLED, 3 DELETED, 4 UNUSED, 5 LOCKED, 6
     * HIDDEN, and any other value UNKNOWN. Code 3 is the value written by exists and fetchRow.
     */
    public final DeckState toListState(int state) {
        if (state == 1) {
            return DeckState.ACTIVE;
        }
        if (state == 2) {
            return DeckState.UNINSTALLED;
        }
        if (state == 5) {
            return DeckState.LOCKED;
        }
        if (state == 6) {
            return DeckState.HIDDEN;
        }
        if (state == 3) {
            return DeckState.DELETED;
        }
        if (state == 4) {
            return DeckState.UNUSED;
        }
        return DeckState.UNKNOWN;
    }
}
