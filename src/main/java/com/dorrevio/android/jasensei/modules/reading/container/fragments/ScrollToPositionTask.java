/*
 * Scrolls the fragment's RecyclerView to a stored position, then posts a ScrollRetryTask to run
 * after this scroll. It acts only while the fragment still shows the text the task was made for,
 * so a task posted for an earlier text does nothing.
 */
package com.dorrevio.android.jasensei.modules.reading.container.fragments;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ScrollToPositionTask implements Runnable {

  public final ReadingGeneral2026Fragment fragment;
  public final Long textId;
  public final int position;

  public ScrollToPositionTask(ReadingGeneral2026Fragment fragment, Long textId, int position) {
    this.fragment = fragment;
    this.textId = textId;
    this.position = position;
  }

  @Override
  public void run() {
    if (ReadingGeneral2026Fragment.getCurrentTextId(fragment) != null && ReadingGeneral2026Fragment.getCurrentTextId(fragment).equals(textId)) {

      // scroll to exact item
      RecyclerView.LayoutManager layoutManager =
        ReadingGeneral2026Fragment.getRecyclerView(fragment).getLayoutManager();

      // A LinearLayoutManager can place the item at the fragment's offset from the list's start
      // edge; any other manager only brings the item into view.
      if (layoutManager instanceof LinearLayoutManager) {

        ((LinearLayoutManager) layoutManager)
          .scrollToPositionWithOffset(position, ReadingGeneral2026Fragment.getScrollOffset(fragment));

      } else {
        ReadingGeneral2026Fragment.getRecyclerView(fragment).scrollToPosition(position);
      }

      ReadingGeneral2026Fragment.getRecyclerView(fragment).post(new ScrollRetryTask(this));


    }
  }

}
