package app.flowlayout;

import android.graphics.Point;
import android.util.SparseArray;

import androidx.annotation.Nullable;

/**
 * Cache for the sizes of the items of a flow layout and for the lines they are laid out on.
 *
 * To improve performance, we do not want to measure the items every time the layout is calculated.
 * To achieve this, we keep a record of the values we need and invalidate this record whenever an
 * event that might change the layout occurs; i.e. when an item is added, removed, updated, moved.
 *
 * For example, if only items from position n onwards are changed, we invalidate the cached layout
 * starting from the line holding n and lay out again every item after the invalidation point using
 * the cached sizes. This means for the rest of the items we don't have to measure them but rather
 * use the values saved during the previous layout.
 */
public class FlowLineCache {

  /**
   * The max number of items to be displayed on a line; zero or less means no limit.
   */
  public final int maxItemsPerLine;

  /**
   * Map used to store the heights and widths of views
   * mapped to the index of their appearance in the layout
   */
  public SparseArray<Point> itemSizes;

  /**
   * After calculating how many items should appear on a line, a {@link FlowLine} object is created
   * and mapped to the index of that line in the layout.
   */
  public SparseArray<FlowLine> lines;

  /**
   * Maximum width of a single line.
   */
  public int maxWidth;

  /**
   * Flag used to freeze the cached layout: while it is set, lines are neither invalidated nor
   * laid out again, until {@link #unfreeze()} is called.
   */
  public boolean frozen = false;

  /**
   * @param maxItemsPerLine The max number of items to be displayed on a line.
   * @param maxWidth        The max width of a single line.
   */
  public FlowLineCache(int maxItemsPerLine, int maxWidth) {
    // A width of zero or less keeps the cache inert: most operations return early and store
    // nothing until setMaxWidth gives a positive width.
    this.maxItemsPerLine = maxItemsPerLine;
    this.maxWidth = maxWidth;
    itemSizes = new SparseArray<>();
    lines = new SparseArray<>();
  }

  /**
   * Invalidates lines starting from the given startIndex and shifts item sizes by the given shift,
   * so that a new size can be inserted.
   *
   * @param startIndex position first item was inserted
   * @param itemCount  the number of items inserted
   */
  public void insertItems(int startIndex, int itemCount) {
    if (!hasValidWidth()) return;
    invalidateLinesFrom(startIndex);
    // Shifting opens a gap with no sizes. For example, sizes at 0..4 with two items inserted at 2
    // leave sizes at 0, 1, 4, 5 and 6.
    shiftItems(startIndex, itemCount);
    // Relayout stops at the first position without a size, so lines past the gap are rebuilt only
    // once setItemSize fills it.
    relayout();
  }

  /**
   * Invalidates all cached {@link FlowLine}s and item sizes.
   */
  public void clear() {
    itemSizes.clear();
    lines.clear();
  }

  /**
   * Retrieve the {@link FlowLine} containing item at the given index.
   *
   * @param itemAdapterPosition the adapter position of the item
   *
   * @return the {@link FlowLine} with the element.
   */
  @Nullable
  public FlowLine getLineForItem(int itemAdapterPosition) {
    // Returns null when the width is not positive, or when the item is not on a cached line, for
    // example behind a gap.
    if (!hasValidWidth()) return null;
    int lineIndex = getLineIndex(itemAdapterPosition);
    return getLineAt(lineIndex);
  }

  public int getMaxWidth() {
    return maxWidth;
  }

  /**
   * Updates the {@link FlowLine}s max width and invalidates old layouts,
   * then attempts relayout using the new width.
   *
   * @param maxWidth the new max width of the layout
   */
  public void setMaxWidth(int maxWidth) {
    this.maxWidth = maxWidth;
    // Every line break depends on the width, so all lines are dropped. The cached sizes are kept
    // and reused, so nothing is measured again.
    lines.clear();
    relayout();
  }

  /**
   * Allows {@link FlowLineCache} to perform relayout and cache it when required, otherwise the
   * layout will be frozen in place until this method is called.
   */
  public void unfreeze() {
    this.frozen = false;
    // While frozen only the sizes changed, so all lines are rebuilt from the first item.
    lines.clear();
    relayout();
  }

  /**
   * @param lineIndex the index of the line to get the start index for
   *
   * @return the adapter position of the first item on the given line
   */
  public int getLineStartIndex(int lineIndex) {
    if (!hasValidWidth()) return -1;
    int index = 0;
    for (int i = 0; i < lineIndex; i++) {
      FlowLine line = lines.get(i);
      index = index + line.itemCount;
    }
    return index;
  }

  /**
   * @param lineIndex the index of the line to get
   *
   * @return the line at the given index.
   */
  @Nullable
  public FlowLine getLineAt(int lineIndex) {
    if (!hasValidWidth()) return null;
    return lines.get(lineIndex, null);
  }

  /**
   * @param itemPosition the adapter position of the item
   *
   * @return true if the given item is not on the first line, false otherwise
   */
  public boolean isInNonFirstLine(int itemPosition) {
    if (!hasValidWidth()) return false;
    int lineIndex = getLineIndex(itemPosition);
    // Items past the cached lines report false, the same as first-line items.
    if (lineIndex == -1) return false;
    return lineIndex > 0;
  }

  /**
   * Free the item sizes removed from the adapter.
   * Any subsequent item sizes aren't shifted.
   *
   * @param startPosition the start index of the items
   * @param itemCount     the number of items to free
   */
  public void removeItems(int startPosition, int itemCount) {
    if (!hasValidWidth()) return;
    invalidateLinesFrom(startPosition);
    // Sizes after the removed range keep their keys, so relayout stops at the hole left behind.
    itemCount = clampCount(startPosition, itemCount);
    for (int i = 0; i < itemCount; i++) {
      itemSizes.remove(startPosition + i);
    }
    relayout();
  }

  /**
   * @param startIndex the index of the first item in new layout
   * @param itemCount  the requested item count
   *
   * @return the count of items to be affected from the given startIndex
   */
  public final int clampCount(int startIndex, int itemCount) {
    // size() is taken as the item count, which matches positions only while sizes sit under keys
    // 0..size()-1. For example, 5 sizes, start 3 and count 4 give 2.
    return startIndex + itemCount > itemSizes.size() ? itemSizes.size() - startIndex : itemCount;
  }

  /**
   * Calculates the line that the item at the given index belongs to.
   *
   * @param itemPosition the index of the item to check
   *
   * @return the index of the line that holds the given item
   */
  public int getLineIndex(int itemPosition) {
    if (!hasValidWidth()) return -1;
    int totalItems = 0;
    // Lines are looked up by key 0..size()-1, so line keys must stay contiguous from zero.
    for (int i = 0; i < lines.size(); i++) {
      FlowLine line = lines.get(i);
      totalItems += line.itemCount;
      if (totalItems >= itemPosition + 1) return i;
    }
    return -1;
  }

  /**
   * Invalidating lines from start position means that we flag all lines starting from the line
   * that contains the item at startPosition as invalid. This ensures that all items included in
   * that first line plus all items on the lines below are now queued for relayout.
   *
   * @param startPosition the position of the first item to be laid out
   */
  public final void invalidateLinesFrom(int startPosition) {
    // While frozen, cached lines survive every change until unfreeze rebuilds them.
    if (frozen) return;
    int lineIndex = getLineIndex(startPosition);
    FlowLine line = this.lines.get(lineIndex, null);
    // An item past the cached lines, such as an appended one, drops only the last line, which may
    // still have room for it.
    if (line == null) {
      if (lines.size() > 0) {
        this.lines.remove(lines.size() - 1);
      }
    }
    // Otherwise the holding line and every later line are dropped, since each line's start depends
    // on the lines before it.
    while (line != null) {
      this.lines.remove(lineIndex);
      lineIndex++;
      line = lines.get(lineIndex, null);
    }
  }

  /**
   * Remove a range of items and shift the remaining items.
   * Removes the item sizes extending the item count from the adapter
   * and shifts any remaining sizes.
   *
   * @param startPosition index of first removed item
   * @param itemCount     number of items removed
   */
  public void removeAndShiftItems(int startPosition, int itemCount) {
    if (!hasValidWidth()) return;
    invalidateLinesFrom(startPosition);
    itemCount = clampCount(startPosition, itemCount);
    for (int i = 0; i < itemCount; i++) {
      itemSizes.remove(startPosition + i);
    }
    // The bound uses the size before removal. For example, removing two of six sizes at 1 leaves
    // four, and this loop moves 3, 4 and 5 to 1, 2 and 3.
    for (int i = startPosition + itemCount; i < itemSizes.size() + itemCount; i++) {
      Point point  = itemSizes.get(i);
      itemSizes.remove(i);
      itemSizes.put(i - itemCount, point);
    }
    relayout();
  }

  /**
   * Moves a group of items from one position to another and maintains important width values.
   * <p>
   * There are five main steps:
   * 1. Invalidate lines below the item with the smallest location in the layout
   * 2. Retrieve the items to be moved and save them to a temporary array
   * 3. Shift the remaining items to the new positions
   * 4. Insert moved items at their correct place in the layout
   * 5. Relayout
   * </p>
   *
   * @param fromPosition  the position of the first item to be moved
   * @param toPosition    where to move to first item
   * @param moveItemCount the number of items to move
   */
  public void moveItems(int fromPosition, int toPosition, int moveItemCount) {
    if (!hasValidWidth()) return;
    // Every line from the lower of the two positions on may change.
    invalidateLinesFrom(Math.min(fromPosition, toPosition));

    // The moved sizes are copied out first, because the shift below overwrites their keys.
    Point[] movedSizes = new Point[moveItemCount];

    for (int i = fromPosition; i < fromPosition + moveItemCount; i++) {
      movedSizes[i - fromPosition] = itemSizes.get(i);
    }

    int moveDifference = fromPosition - toPosition;
    boolean isMovingBack = moveDifference > 0;
    int iterationsRequired = Math.abs(moveDifference);

    if (!isMovingBack) {
      iterationsRequired = iterationsRequired - moveItemCount;
    }
    int startIterationIndex = fromPosition + moveItemCount;
    if (isMovingBack) {
      startIterationIndex = fromPosition - 1;
    }

    int step = 1;
    if (isMovingBack) {
      step = -1;
    }
    // Moving back, items to..from-1 shift up by moveItemCount, walking downward so that no size is
    // overwritten before it is read. For example, moving 2 items from 5 to 2 copies 4 to 6, 3 to 5
    // and 2 to 4. Moving forward, the items after the block shift down, walking upward.
    for (int i = 0; i < iterationsRequired; i++) {
      Point moved = itemSizes.get(startIterationIndex);
      itemSizes.put(startIterationIndex - step * moveItemCount, moved);
      startIterationIndex = startIterationIndex + step;
    }

    if (!isMovingBack) {
      // Moving forward, toPosition lies past the block's new end. For example, moving 2 items from
      // 1 to 5 shifts 3 and 4 down to 1 and 2 and puts the block at 3 and 4.
      toPosition = fromPosition + iterationsRequired;
    }

    for (int i = 0; i < moveItemCount; i++) {
      Point movedItemSize = movedSizes[i];
      itemSizes.put(toPosition + i, movedItemSize);
    }
    relayout();
  }

  /**
   * Shift all item sizes from insertPosition onwards by itemCount positions and remove the sizes
   * left in the gap, so that the sizes of the inserted items can be put at the correct position.
   *
   * @param insertPosition where to start shifting
   * @param itemCount      how big is the shift
   */
  public final void shiftItems(int insertPosition, int itemCount) {
    // Walks down from the top so that no size is overwritten before it is copied. For example,
    // five sizes with 2 inserted at 1 copy 4 to 6, 3 to 5, 2 to 4 and 1 to 3.
    for (int i = itemSizes.size() - 1; i >= insertPosition; i--) {
      Point previous = itemSizes.get(i);
      itemSizes.put(i + itemCount, previous);
    }
    // The stale copies left in the gap are removed, so relayout stops there until the new sizes
    // arrive.
    for (int i = insertPosition; i < insertPosition + itemCount; i++) {
      itemSizes.remove(i);
    }
  }

  /**
   * Updates item size with new value.
   * If the new value is different to the previous one, it means that we should invalidate current
   * layout from the position of the item to the end, in order to have accurate layout.
   * Otherwise, if the size is the same it means we can continue with the valid layout.
   *
   * @param position position of item
   * @param size the new size
   */
  public void setItemSize(int position, Point size) {
    if (!hasValidWidth()) return;
    // An unchanged size, meaning the same x and y, keeps the layout. A new or changed size
    // invalidates from its line on.
    if (itemSizes.get(position, null) != null) {
      Point existing = itemSizes.get(position);
      if (!existing.equals(size)) {
        invalidateLinesFrom(position);
        // The Point itself is stored, not copied, so a later change to it bypasses this
        // comparison.
        itemSizes.put(position, size);
        relayout();
      }
    } else {
      invalidateLinesFrom(position);
      itemSizes.put(position, size);
      relayout();
    }
  }

  /**
   * Lays out the items that are not yet on a cached line: items are added to a {@link FlowLine}
   * until the line would become wider than the max width or hold more than the max number of
   * items, then a new {@link FlowLine} is started. The number of items and the maximum height
   * of each line are kept track of.
   */
  public final void relayout() {
    if (!hasValidWidth() || frozen) {
      return;
    }

    // -1 means every sized item is already on a line. Sizes are kept under positions from zero, so
    // the loop below does not run.
    int itemIndex = getLaidOutItemCount();
    Point nextItem = itemSizes.get(itemIndex, null);
    int lineIndex = lines.size();
    FlowLine line = getLineForItem(itemIndex);
    if (line == null) {
      line = new FlowLine();
    } else {
      lineIndex = getLineIndex(itemIndex);
    }
    int widthSoFar = line.totalWidth;
    int itemsCountSoFar = 0;
    while (nextItem != null) {
      widthSoFar += nextItem.x;
      itemsCountSoFar = itemsCountSoFar + 1;
      if (widthSoFar > maxWidth && line.itemCount > 0) {
        lines.put(lineIndex, line);
        lineIndex++;
        line = new FlowLine();
        addItemToLine(line, nextItem, itemIndex);
        widthSoFar = nextItem.x;
        itemsCountSoFar = 1;
      } else {
        // A limit of zero or less means no count limit. With a limit of 2, a third item starts a
        // new line.
        if (maxItemsPerLine > 0) {
          if (itemsCountSoFar > maxItemsPerLine) {
            lines.put(lineIndex, line);
            lineIndex++;
            line = new FlowLine();
            addItemToLine(line, nextItem, itemIndex);
            widthSoFar = nextItem.x;
            itemsCountSoFar = 1;
          } else {
            addItemToLine(line, nextItem, itemIndex);
          }
        } else {
          addItemToLine(line, nextItem, itemIndex);
        }
      }
      itemIndex++;
      nextItem = itemSizes.get(itemIndex, null);
    }
    // The last, partly filled line is kept only if it holds an item.
    if (line.itemCount > 0) {
      lines.append(lineIndex, line);
    }
  }

  /**
   * @return the number of items already on cached lines, or -1 if every item with a known size
   * is already on a line
   */
  public final int getLaidOutItemCount() {
    int laidOutItemCount = 0;
    for (int i = 0; i < lines.size(); i++) {
      FlowLine line = lines.get(i);
      laidOutItemCount += line.itemCount;
    }
    // Again size() is taken as the item count. -1 tells relayout that nothing is left.
    if (laidOutItemCount >= itemSizes.size()) {
      return -1;
    }
    return laidOutItemCount;
  }

  /**
   * Updates a line with the new values from the given item.
   *
   * @param line           the line to update
   * @param item           the item to add to the line
   * @param currentIndex   the index of the item
   */
  public final void addItemToLine(FlowLine line, Point item, int currentIndex) {
    line.itemCount = line.itemCount + 1;
    line.totalWidth = line.totalWidth + item.x;
    line.maxHeight = Math.max(item.y, line.maxHeight);
    // Ties go to the later item. For example, heights 20, 30, 30 at positions 0..2 give
    // maxHeightIndex 2.
    if (item.y == line.maxHeight) {
      line.maxHeightIndex = currentIndex;
    }
  }

  public void freeze() {
    // While frozen, sizes still change, but lines are neither invalidated nor rebuilt.
    this.frozen = true;
  }
  
  public boolean hasValidWidth() {
    return maxWidth > 0;
  }
}
