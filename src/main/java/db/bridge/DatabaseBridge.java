package db.bridge;

import java.util.List;

import app.deck.DeckFilter;
import app.deck.SessionStats;

/**
 * Id-based data access. List methods return rows (lists or items), write operations report through SessionStats,
 * and close ends use of the bridge.
 */
public interface DatabaseBridge {
    DeckFilter openCursor(long parentId);

    List listByParent(long parentId);

    List getItemIds(long parentId);

    boolean exists(long itemId);

    SessionStats fetchRow(long itemId, long ownerId);

    SessionStats replaceItems(long newParentId, long oldParentId, List<Long> itemIds);

    SessionStats updateNames(long groupId, List<Long> names);

    SessionStats deleteItems(long groupId, List<Long> itemIds);

    long lookupId(String name);

    long insertRecord(long groupId, String value);

    boolean setFlag(long groupId, boolean value);

    SessionStats updateItems(long parentId, List<Long> itemIds);

    boolean hasName(long groupId, String name);

    boolean matchesName(String name, long groupId);

    List findIdsByText(String text);

    void close();

    List listAll();

    List listForParent(long parentId);
}
