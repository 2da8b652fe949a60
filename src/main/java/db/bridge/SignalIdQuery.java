/*
 * Declares a query that returns a parent's item ids in a given sort order and can be cancelled.
 */
package db.bridge;

import android.os.CancellationSignal;

import java.util.List;

public interface SignalIdQuery {
    List<Long> queryIds(long parentId, String sortClause, CancellationSignal cancellationSignal);
}
