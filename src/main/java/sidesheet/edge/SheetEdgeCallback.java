package sidesheet.edge;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * Positional math of a side sheet that depends on which parent edge
 * the sheet is anchored to.
 *
 * <ul>
 *   <li>{@link LeftEdgeCallback} — sheet anchored to the parent's
 *       left edge; margins live on {@code MarginLayoutParams.leftMargin}.
 *   <li>{@link RightEdgeCallback} — sheet anchored to the parent's
 *       right edge; margins live on {@code MarginLayoutParams.rightMargin}.
 * </ul>
 */
public abstract class SheetEdgeCallback {
  /** Sets the edge-side margin (left for left-anchored, right for right-anchored). */
  public abstract void setStartMargin(ViewGroup.MarginLayoutParams params, int margin);

  /** Applies a margin for the given drag offset. */
  public abstract void setMarginForOffset(ViewGroup.MarginLayoutParams params, int offset, int maxPosition);

  /** Returns the edge-side margin. */
  public abstract int getHiddenMargin(ViewGroup.MarginLayoutParams params);

  /** Returns the edge-side margin. */
  public abstract int getShownMargin(ViewGroup.MarginLayoutParams params);

  /** Returns the offset at which the progress fraction is 0. */
  public abstract int getMinPosition();

  /** Returns the offset at which the progress fraction is 1. */
  public abstract int getMaxPosition();

  /**
   * Left-anchored sheets return the sheet's inner margin; right-anchored ones its parent width.
   */
  public abstract int getInnerOffset();

  /**
   * Left-anchored sheets return the negated child width; right-anchored ones return the same value
   * as getMaxPosition().
   */
  public abstract int getOuterOffset();

  /** Returns the x-coordinate of the parent edge the sheet hugs. */
  public abstract int getParentEdge(CoordinatorLayout parent);

  /** Returns the position of the child's inner edge. */
  public abstract int getViewEdge(View child);

  /** Returns 1 for a left-anchored sheet and 0 for a right-anchored one. */
  public abstract int getSheetGravity();

  /** Converts an offset to progress: 0 at {@link #getMinPosition()}, 1 at {@link #getMaxPosition()}. */
  public abstract float getProgressFraction(int offset);

  /** Returns true if this x-velocity moves the sheet towards {@link #getMaxPosition()}. */
  public abstract boolean isDraggingTowardsEdge(float xVel);

  /** Returns true if the child has crossed the sheet's halfway point. */
  public abstract boolean isPastHalfway(View child);

  /** Returns true for a mainly horizontal fling faster than the sheet's threshold. */
  public abstract boolean isHorizontalFling(float xVel, float yVel);

  /** Returns true if the child's projected position exceeds the sheet's threshold. */
  public abstract boolean isDragSignificant(View child, float velocityFromXScale);
}
