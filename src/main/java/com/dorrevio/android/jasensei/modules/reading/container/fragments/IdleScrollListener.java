/*
 * Waits for a RecyclerView to come to rest, then posts a ScrollSettledTask carrying this
 * listener's fragment, text id and position. The one-element settled array is shared with the code
 * that made the listener, so the first idle state flips it and later ones are ignored.
 */
package com.dorrevio.android.jasensei.modules.reading.container.fragments;

import androidx.recyclerview.widget.RecyclerView;

public class IdleScrollListener extends RecyclerView.OnScrollListener {

  public final ReadingGeneral2026Fragment fragment;
  public final boolean[] settled;
  public final Long textId;
  public final int position;

  public IdleScrollListener(
    ReadingGeneral2026Fragment fragment,
    boolean[] settled,
    Long textId,
    int position
  ) {
    this.fragment = fragment;
    this.settled = settled;
    this.textId = textId;
    this.position = position;
  }

  @Override
  public void onScrollStateChanged(RecyclerView rv, int newState) {
    super.onScrollStateChanged(rv, newState);
    if (newState == RecyclerView.SCROLL_STATE_IDLE && !settled[0]) {
      settled[0] = true;
      rv.removeOnScrollListener(this);
      rv.post(new ScrollSettledTask(this));
    }
  }

}
