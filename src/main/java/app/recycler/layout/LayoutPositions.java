/*
 * Layout queries a scroller needs, independent of the concrete RecyclerView layout manager.
 */
package app.recycler.layout;

public interface LayoutPositions {
    int getOrientation();

    int getFirstVisiblePosition();

    int getFirstCompletelyVisiblePosition();

    int getLastVisiblePosition();

    int getSpanCount();

    int getLastCompletelyVisiblePosition();
}
