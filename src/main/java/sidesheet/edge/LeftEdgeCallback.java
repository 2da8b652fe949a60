package sidesheet.edge;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.sidesheet.SideSheetBehavior;

import static com.google.android.material.sidesheet.SideSheetBehaviorAccess.getChildWidth;
import static com.google.android.material.sidesheet.SideSheetBehaviorAccess.getHideThreshold;
import static com.google.android.material.sidesheet.SideSheetBehaviorAccess.getInnerMargin;
import static com.google.android.material.sidesheet.SideSheetBehaviorAccess.getParentWidth;
import static com.google.android.material.sidesheet.SideSheetBehaviorAccess.getSignificantVelocityThreshold;

/**
 * {@link SheetEdgeCallback} for sheets anchored to the left edge of
 * their parent. The margin tracked on the sheet itself is its
 * <strong>left</strong> margin.
 */
public final class LeftEdgeCallback extends SheetEdgeCallback {
  /**
   * Read on every position query, so the bounds follow the sheet's current values rather than
   * values captured at construction.
   */
  public final SideSheetBehavior<?> sheet;

  /** The parent's inner edge, recorded by getParentEdge at layout (0 until then). */
  public int parentInnerEdge;

  public LeftEdgeCallback(SideSheetBehavior<?> sheet) {
    this.sheet = sheet;
  }

  @Override public void setStartMargin(ViewGroup.MarginLayoutParams params, int margin) {
    params.leftMargin = margin;
  }

  @Override public void setMarginForOffset(ViewGroup.MarginLayoutParams params, int offset, int maxPosition) {
    // Offsets beyond getParentWidth(sheet) leave the margin untouched; at or below it the left
    // margin becomes maxPosition, whatever the offset.
    if (offset > getParentWidth(sheet)) return;
    params.leftMargin = maxPosition;
  }

  @Override public int getHiddenMargin(ViewGroup.MarginLayoutParams params) {
    return params.leftMargin;
  }

  @Override public int getShownMargin(ViewGroup.MarginLayoutParams params) {
    return params.leftMargin;
  }

  @Override public int getMinPosition() {
    // This bound is zero or below whenever the child width and inner margin are non-negative.
    return -getChildWidth(sheet) - getInnerMargin(sheet);
  }

  @Override public int getMaxPosition() {
    // Clamped, so this bound is never negative even when the sum is.
    return Math.max(0, parentInnerEdge + getInnerMargin(sheet));
  }

  @Override public int getInnerOffset() {
    return getInnerMargin(sheet);
  }

  @Override public int getParentEdge(CoordinatorLayout parent) {
    return parentInnerEdge = parent.getLeft();
  }

  @Override public int getViewEdge(View child) {
    return child.getRight() + getInnerMargin(sheet);
  }

  @Override public int getSheetGravity() {
    return 1;
  }

  @Override public int getOuterOffset() {
    return -getChildWidth(sheet);
  }

  @Override public float getProgressFraction(int expandedOffset) {
    final float minPos = getMinPosition();
    // Float division, so equal bounds give NaN or infinity instead of throwing. Example: min -300,
    // max 0, offset -150 gives 0.5.
    return (expandedOffset - minPos) / (getMaxPosition() - minPos);
  }

  @Override public boolean isDraggingTowardsEdge(float xVel) {
    // Positive x-velocity counts as moving towards the edge for a left-anchored sheet.
    return xVel > 0;
  }

  @Override public boolean isPastHalfway(View child) {
    return child.getRight() < (getMaxPosition() - getMinPosition()) / 2;
  }

  @Override public boolean isHorizontalFling(float xVel, float yVel) {
    return SheetSwipeUtils.isHorizontalDominant(xVel, yVel)
        && Math.abs(xVel) > getSignificantVelocityThreshold(sheet);
  }

  @Override public boolean isDragSignificant(View child, float velocityFromXScale) {
    // The sign is discarded, so a large projection in either direction counts.
    return Math.abs(child.getLeft() + velocityFromXScale * sheet.getHideFriction())
        > getHideThreshold(sheet);
  }
}
