/*
 * Answers orientation, span count and first or last visible item positions behind one interface,
 * whichever RecyclerView layout manager is in use. Each query re-resolves the manager and prefers
 * the RecyclerView's current one when the helper was built from a RecyclerView. Staggered grids
 * report one position per span, so the first-position queries take the minimum across spans and
 * the last-position queries the maximum. Every other manager is cast to LinearLayoutManager, which
 * GridLayoutManager extends.
 */
package app.recycler.layout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class ScrollPositionHelper implements LayoutPositions
{

    /**
     * Set only by the RecyclerView constructor; when non-null it overrides layoutManager at query
     * time.
     */
    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;

    public ScrollPositionHelper(RecyclerView.LayoutManager layoutManager)
    {
        this.layoutManager = layoutManager;
    }

    public ScrollPositionHelper(RecyclerView recyclerView)
    {
        // The manager is captured now, but resolveLayoutManager asks recyclerView again on each
        // query, so a manager swapped in later is still used.
        this(recyclerView.getLayoutManager());
        this.recyclerView = recyclerView;
    }

    public final RecyclerView.LayoutManager resolveLayoutManager()
    {
        return this.recyclerView != null ? this.recyclerView.getLayoutManager() : this.layoutManager;
    }

    @Override
    public int getOrientation() {
        RecyclerView.LayoutManager lm = this.resolveLayoutManager();
        // Defaults to 1 (RecyclerView.VERTICAL) for managers that are neither linear nor
        // staggered.
        int orientation = 1;
        if (lm instanceof LinearLayoutManager) {
            orientation = ((LinearLayoutManager)lm).getOrientation();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            orientation = ((StaggeredGridLayoutManager)lm).getOrientation();
        }

        return orientation;
    }

    @Override
    public int getFirstVisiblePosition() {
        RecyclerView.LayoutManager lm = this.resolveLayoutManager();
        int firstVisible;
        if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager lm1 = (StaggeredGridLayoutManager)lm;
            // Takes the minimum across spans: spans reporting [4, 2, 5] give 2. A span with
            // nothing visible reports RecyclerView.NO_POSITION (-1), and the minimum then returns
            // that.
            firstVisible = lm1.findFirstVisibleItemPositions((int[])null)[0];

            // Bounded by getSpanCount, which resolves the manager again and matches the
            // one-entry-per-span array the staggered manager returns.
            for (int i = 1; i < this.getSpanCount(); ++i) {
                int position = lm1.findFirstVisibleItemPositions((int[])null)[i];
                if (position < firstVisible) {
                    firstVisible = position;
                }
            }
        } else {
            // A manager that is not staggered must be a LinearLayoutManager here, or the cast
            // throws ClassCastException.
            firstVisible = ((LinearLayoutManager)lm).findFirstVisibleItemPosition();
        }

        return firstVisible;
    }

    @Override
    public int getFirstCompletelyVisiblePosition() {
        RecyclerView.LayoutManager lm = this.resolveLayoutManager();
        int firstVisible;
        if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager lm1 = (StaggeredGridLayoutManager)lm;
            // Same minimum across spans, counting only fully visible items.
            firstVisible = lm1.findFirstCompletelyVisibleItemPositions((int[])null)[0];

            for (int i = 1; i < this.getSpanCount(); ++i) {
                int position = lm1.findFirstCompletelyVisibleItemPositions((int[])null)[i];
                if (position < firstVisible) {
                    firstVisible = position;
                }
            }
        } else {
            firstVisible = ((LinearLayoutManager)lm).findFirstCompletelyVisibleItemPosition();
        }

        return firstVisible;
    }

    @Override
    public int getLastVisiblePosition() {
        RecyclerView.LayoutManager lm = this.resolveLayoutManager();
        int lastVisible;
        if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager lm1 = (StaggeredGridLayoutManager)lm;
            // Takes the maximum across spans: [7, 9, 8] gives 9.
            lastVisible = lm1.findLastVisibleItemPositions((int[])null)[0];

            for (int i = 1; i < this.getSpanCount(); ++i) {
                int position = lm1.findLastVisibleItemPositions((int[])null)[i];
                if (position > lastVisible) {
                    lastVisible = position;
                }
            }
        } else {
            lastVisible = ((LinearLayoutManager)lm).findLastVisibleItemPosition();
        }

        return lastVisible;
    }

    @Override
    public int getLastCompletelyVisiblePosition() {
        RecyclerView.LayoutManager lm = this.resolveLayoutManager();
        int lastVisible;
        if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager lm1 = (StaggeredGridLayoutManager)lm;
            // Same maximum across spans, counting only fully visible items.
            lastVisible = lm1.findLastCompletelyVisibleItemPositions((int[])null)[0];

            for (int i = 1; i < this.getSpanCount(); ++i) {
                int position = lm1.findLastCompletelyVisibleItemPositions((int[])null)[i];
                if (position > lastVisible) {
                    lastVisible = position;
                }
            }
        } else {
            // As in the other queries, a non-staggered manager must be a LinearLayoutManager.
            lastVisible = ((LinearLayoutManager)lm).findLastCompletelyVisibleItemPosition();
        }

        return lastVisible;
    }

    @Override
    public int getSpanCount() {
        RecyclerView.LayoutManager lm = this.resolveLayoutManager();
        int spanCount = 1;
        // Grid is tested before falling back to 1, because a plain LinearLayoutManager has a
        // single span.
        if (lm instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager)lm).getSpanCount();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager layoutManager1 = (StaggeredGridLayoutManager)lm;
            spanCount = layoutManager1.getSpanCount();
        }

        return spanCount;
    }
}
