package sidesheet.edge;

/**
 * Abstract so it cannot be instantiated; it holds only static helpers.
 */
public abstract class SheetSwipeUtils {

  /** Returns true if the gesture is more horizontal than vertical. */
  public static boolean isHorizontalDominant(float x, float y) {
    // Equal magnitudes, including a zero gesture, count as not horizontal.
    return Math.abs(x) > Math.abs(y);
  }
}
