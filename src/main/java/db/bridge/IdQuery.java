package db.bridge;

import java.util.List;

/**
 * Returns the ids under a parent, ordered by the given SQL sort clause.
 */
public interface IdQuery {
    List<Long> queryIds(long parentId, String sortClause);
}
