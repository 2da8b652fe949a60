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
 * {@link SheetEdgeCallback} for sheets anchored to the right edge of
 * their parent. The margin tracked on the sheet itself is its
 * <strong>right</strong> margin.
 */
public final class RightEdgeCallback extends SheetEdgeCallback {
  /**
   * Queried on each call, so the bounds track the sheet's current values.
   */
  public final SideSheetBehavior<?> sheet;

  public RightEdgeCallback(SideSheetBehavior<?> sheet) {
    this.sheet = sheet;
  }

  @Override public void setStartMargin(ViewGroup.MarginLayoutParams params, int margin) {
    params.rightMargin = margin;
  }

  @Override public void setMarginForOffset(ViewGroup.MarginLayoutParams params, int offset, int maxPosition) {
    int shownPosition = getParentWidth(sheet);
    // Offsets past getParentWidth(sheet) leave the margin as it is. Example: a parent width of 1080
    // and offset 800 give a right margin of 280.
    if (offset <= shownPosition) {
      params.rightMargin = shownPosition - offset;
    }
  }

  @Override public int getHiddenMargin(ViewGroup.MarginLayoutParams params) {
    return params.rightMargin;
  }

  @Override public int getShownMargin(ViewGroup.MarginLayoutParams params) {
    return params.rightMargin;
  }

  @Override public int getMinPosition() {
    return getParentWidth(sheet);
  }

  @Override public int getMaxPosition() {
    // Clamped at zero. With a non-negative child width and inner margin this lies at or below
    // getMinPosition(), so progress grows as the offset falls.
    return Math.max(0, getMinPosition() - getChildWidth(sheet) - getInnerMargin(sheet));
  }

  @Override public int getInnerOffset() {
    return getParentWidth(sheet);
  }

  @Override public int getOuterOffset() {
    return getMaxPosition();
  }

  @Override public int getParentEdge(CoordinatorLayout parent) {
    return parent.getRight();
  }

  @Override public int getViewEdge(View child) {
    return child.getLeft() - getInnerMargin(sheet);
  }

  @Override public int getSheetGravity() {
    return 0;
  }

  @Override public float getProgressFraction(int expandedOffset) {
    final float minPos = getMinPosition();
    // Reversed subtraction keeps 0 at min and 1 at max. Example: min 1080, max 780, offset 930
    // gives 0.5; equal bounds give NaN or infinity.
    return (minPos - expandedOffset) / (minPos - getMaxPosition());
  }

  @Override public boolean isDraggingTowardsEdge(float xVel) {
    // Negative x-velocity is the edge-ward direction here, the mirror of the left-anchored sheet.
    return xVel < 0;
  }

  @Override public boolean isPastHalfway(View child) {
    // Integer division truncates, so an odd sum rounds towards zero.
    return child.getLeft() > (getMinPosition() + getMaxPosition()) / 2;
  }

  @Override public boolean isHorizontalFling(float xVel, float yVel) {
    return SheetSwipeUtils.isHorizontalDominant(xVel, yVel)
        && Math.abs(xVel) > getSignificantVelocityThreshold(sheet);
  }

  @Override public boolean isDragSignificant(View child, float velocityFromXScale) {
    return Math.abs(child.getRight() + velocityFromXScale * sheet.getHideFriction())
        > getHideThreshold(sheet);
  }
}
