package com.google.android.material.sidesheet;

/**
 * Public access, for the edge callbacks in sidesheet.edge, to SideSheetBehavior's package-private
 * sizes and thresholds. It sits in the library's package because that is the only place from which
 * they can be read.
 */
public final class SideSheetBehaviorAccess {
  private SideSheetBehaviorAccess() {}

  public static int getChildWidth(SideSheetBehavior<?> sheet) {
    return sheet.getChildWidth();
  }

  public static int getParentWidth(SideSheetBehavior<?> sheet) {
    return sheet.getParentWidth();
  }

  public static int getInnerMargin(SideSheetBehavior<?> sheet) {
    return sheet.getInnerMargin();
  }

  public static int getSignificantVelocityThreshold(SideSheetBehavior<?> sheet) {
    return sheet.getSignificantVelocityThreshold();
  }

  public static float getHideThreshold(SideSheetBehavior<?> sheet) {
    return sheet.getHideThreshold();
  }
}
