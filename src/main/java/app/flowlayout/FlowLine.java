package app.flowlayout;

import androidx.annotation.Nullable;

/**
 * A line of items in the flow layout.
 */
public class FlowLine {

  /**
   * A single shared instance with public mutable fields, so any change to it is seen by every
   * user.
   */
  public static final FlowLine EMPTY = new FlowLine();

  /**
   * The number of items on this line.
   */
  public int itemCount = 0;

  /**
   * The accumulated width of the line so far.
   */
  public int totalWidth = 0;

  /**
   * The maximum height across all elements on the line.
   */
  public int maxHeight = 0;

  /**
   * The index of the last added item whose height equals the max height of the line,
   * or -1 if no item was added yet.
   */
  public int maxHeightIndex = -1;

  @Override
  public FlowLine clone() {
    // Copies all four fields. A new field has to be added here, in equals and in hashCode, to keep
    // them in step.
    FlowLine clone = new FlowLine();
    clone.itemCount = this.itemCount;
    clone.totalWidth = this.totalWidth;
    clone.maxHeight = this.maxHeight;
    clone.maxHeightIndex = this.maxHeightIndex;
    return clone;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    FlowLine line = (FlowLine) o;

    if (itemCount != line.itemCount) return false;
    if (totalWidth != line.totalWidth) return false;
    if (maxHeight != line.maxHeight) return false;
    return maxHeightIndex == line.maxHeightIndex;
  }

  @Override
  public int hashCode() {
    int result = itemCount;
    result = 31 * result + totalWidth;
    result = 31 * result + maxHeight;
    result = 31 * result + maxHeightIndex;
    return result;
  }

  @Override
  public String toString() {
    return "Line{" +
        "itemCount=" + itemCount +
        ", totalWidth=" + totalWidth +
        ", maxHeight=" + maxHeight +
        ", maxHeightIndex=" + maxHeightIndex +
        '}';
  }
}
