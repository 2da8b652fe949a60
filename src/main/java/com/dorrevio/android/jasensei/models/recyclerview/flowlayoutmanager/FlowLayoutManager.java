/*
 * Places every adapter item on each layout pass and scrolls by shifting the children already
 * attached. onLayoutChildren computes contentHeight and clamps verticalScrollOffset, and the
 * scroll and compute methods read both of them, so they hold only after a layout. A change of
 * alignment requests a new layout.
 */
package com.dorrevio.android.jasensei.models.recyclerview.flowlayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.recycler.Alignment;
import eu.davidea.flexibleadapter.common.IFlexibleLayoutManager;

/**
 * Lays the items out like words in a text: left to right, wrapping to a new line when the next
 * item does not fit in the width. Each line is placed to the left, right or centre according to
 * the alignment. Scrolls vertically when the lines are taller than the view.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager implements IFlexibleLayoutManager {

    private Alignment alignment = Alignment.LEFT;
    /**
     * Pixels the content is scrolled up, kept between 0 and contentHeight minus the view height.
     */
    private int verticalScrollOffset = 0;
    /**
     * Height of all lines plus top and bottom padding, from the last layout; 0 when there are no
     * items.
     */
    private int contentHeight = 0;

    /**
     * Back to the default options: left alignment.
     */
    public FlowLayoutManager setDefaults() {
        alignment = Alignment.LEFT;
        requestLayout();
        return this;
    }

    public FlowLayoutManager setAlignment(Alignment alignment) {
        // Null falls back to left alignment.
        this.alignment = alignment == null ? Alignment.LEFT : alignment;
        requestLayout();
        return this;
    }

    public Alignment getAlignment() {
        return alignment;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Every view is scrapped and then every item is added again, not only the visible ones, so
        // a layout costs in proportion to the item count.
        detachAndScrapAttachedViews(recycler);
        int itemCount = state.getItemCount();
        if (itemCount == 0) {
            contentHeight = 0;
            verticalScrollOffset = 0;
            return;
        }

        int left = getPaddingLeft();
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();

        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;

        for (int i = 0; i < itemCount; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int width = decoratedWidth(view);
            int height = decoratedHeight(view);

            // A line is closed only when it already holds a view, so an item wider than the width
            // still gets a line of its own. With width 300 and items 120, 120, 100: 240 fits, 340
            // does not, so the third item starts a new line.
            if (!line.isEmpty() && lineWidth + width > availableWidth) {
                layoutLine(line, left, availableWidth, lineWidth, top);
                top += lineHeight;
                line.clear();
                lineWidth = 0;
                lineHeight = 0;
            }
            line.add(view);
            lineWidth += width;
            lineHeight = Math.max(lineHeight, height);
        }
        // The loop never lays out its last line, so it is laid out here; itemCount above 0 makes
        // sure that line is not empty.
        layoutLine(line, left, availableWidth, lineWidth, top);
        top += lineHeight;

        contentHeight = top + getPaddingBottom();

        // Keeps the scroll offset within the new content, then moves the children to it
        int maxOffset = Math.max(0, contentHeight - getHeight());
        if (verticalScrollOffset > maxOffset) {
            verticalScrollOffset = maxOffset;
        }
        // Children were placed as if unscrolled; shifting them by the offset restores the scroll.
        // With content 1000, height 600 and offset 500, the offset is first cut to 400.
        offsetChildrenVertical(-verticalScrollOffset);
    }

    /**
     * Places one line of views, vertically centred in the line, starting where the alignment says.
     */
    private void layoutLine(List<View> line, int left, int availableWidth, int lineWidth, int top) {
        int x;
        if (alignment == Alignment.CENTER) {
            x = left + Math.max(0, (availableWidth - lineWidth) / 2);
        } else if (alignment == Alignment.RIGHT) {
            x = left + Math.max(0, availableWidth - lineWidth);
        } else {
            x = left;
        }
        int lineHeight = 0;
        for (View view : line) {
            lineHeight = Math.max(lineHeight, decoratedHeight(view));
        }
        for (View view : line) {
            int width = decoratedWidth(view);
            int height = decoratedHeight(view);
            // In a 40 px line a 30 px view goes 5 px below its top.
            int y = top + (lineHeight - height) / 2;
            layoutDecoratedWithMargins(view, x, y, x + width, y + height);
            x += width;
        }
    }

    /**
     * Measured size with decoration insets plus margins, the same box that
     * layoutDecoratedWithMargins fills.
     */
    private int decoratedWidth(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredWidth(view) + params.leftMargin + params.rightMargin;
    }

    private int decoratedHeight(View view) {
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        return getDecoratedMeasuredHeight(view) + params.topMargin + params.bottomMargin;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int maxOffset = Math.max(0, contentHeight - getHeight());
        // Offset 380, dy 50, max 400 gives 400 and consumed 20; returning less than dy tells
        // RecyclerView that an edge was reached.
        int newOffset = Math.max(0, Math.min(maxOffset, verticalScrollOffset + dy));
        int consumed = newOffset - verticalScrollOffset;
        verticalScrollOffset = newOffset;
        offsetChildrenVertical(-consumed);
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return verticalScrollOffset;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        // Extent is the view height, so range minus extent equals the largest offset.
        return getHeight();
    }

    // A FlexibleAdapter asks its layout manager for these: the flow is one vertical span.
    @Override
    public int getOrientation() {
        return RecyclerView.VERTICAL;
    }

    @Override
    public int getSpanCount() {
        return 1;
    }

    @Override
    public int findFirstVisibleItemPosition() {
        return findVisibleItemPosition(true, false);
    }

    @Override
    public int findFirstCompletelyVisibleItemPosition() {
        return findVisibleItemPosition(true, true);
    }

    @Override
    public int findLastVisibleItemPosition() {
        return findVisibleItemPosition(false, false);
    }

    @Override
    public int findLastCompletelyVisibleItemPosition() {
        return findVisibleItemPosition(false, true);
    }

    /**
     * The lowest (first) or highest adapter position among the children shown, in part or
     * completely, in the view; NO_POSITION when none is.
     */
    private int findVisibleItemPosition(boolean first, boolean completely) {
        int found = RecyclerView.NO_POSITION;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = getDecoratedTop(child);
            int bottom = getDecoratedBottom(child);
            // Positions are checked against 0 and the view height, not the padded area; shown in
            // part means some row of the child lies inside the view.
            boolean shown = completely ? top >= 0 && bottom <= getHeight() : bottom > 0 && top < getHeight();
            int position = getPosition(child);
            // The loop keeps the lowest or highest position rather than trusting the order of the
            // children.
            if (shown && (found == RecyclerView.NO_POSITION || (first ? position < found : position > found))) {
                found = position;
            }
        }
        return found;
    }
}
