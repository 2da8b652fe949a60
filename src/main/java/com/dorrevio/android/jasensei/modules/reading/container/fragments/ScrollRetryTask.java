/*
 * Runs after a ScrollToPositionTask's scroll and calls
 * ReadingGeneral2026Fragment.onScrolledToPosition with that task's fragment, text id and position,
 * and true.
 */
package com.dorrevio.android.jasensei.modules.reading.container.fragments;

public class ScrollRetryTask implements Runnable {

  public final ScrollToPositionTask task;

  public ScrollRetryTask(ScrollToPositionTask task) {
    this.task = task;
  }

  @Override
  public void run() {
    ReadingGeneral2026Fragment.onScrolledToPosition(
      task.fragment,
      task.textId,
      task.position,
      true);
  }

}
