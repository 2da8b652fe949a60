/*
 * Posted by IdleScrollListener once scrolling stops, it passes the listener's fragment, text id
 * and position to ReadingGeneral2026Fragment.onScrollSettled, with false.
 */
package com.dorrevio.android.jasensei.modules.reading.container.fragments;

public class ScrollSettledTask implements Runnable {

  public final IdleScrollListener listener;

  public ScrollSettledTask(IdleScrollListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    ReadingGeneral2026Fragment.onScrollSettled(
      listener.fragment,
      listener.textId,
      listener.position,
      false);
  }

}
