package db.bridge;

import java.util.List;

/**
 * Returns the items for a parent that match the given search text.
 */
public interface IdQuery {
    List queryIds(long parentId, String sortClause);
}
