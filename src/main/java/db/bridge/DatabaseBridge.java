package db.bridge;

import java.util.List;

import app.deck.DeckFilter;
import app.deck.MoveResult;

/**
 * Id-based data access. List methods return row ids, write operations report through MoveResult,
 * and close ends use of the bridge.
 */
public interface DatabaseBridge {
    DeckFilter openCursor(long parentId);

    List<Long> listByParent(long parentId);

    List<Long> getItemIds(long parentId);

    boolean exists(long itemId);

    MoveResult fetchRow(long itemId, long ownerId);

    MoveResult replaceItems(long newParentId, long oldParentId, List<Long> itemIds);

    MoveResult updateNames(long groupId, List<String> names);

    MoveResult deleteItems(long groupId, List<Long> itemIds);

    long lookupId(String name);

    long insertRecord(long groupId, String value);

    boolean setFlag(long groupId, boolean value);

    MoveResult updateItems(long parentId, List<Long> itemIds);

    boolean hasName(long groupId, String name);

    boolean matchesName(String name, long groupId);

    List<Long> findIdsByText(String text);

    void close();

    List<Long> listAll();

    List<Long> listForParent(long parentId);
}
