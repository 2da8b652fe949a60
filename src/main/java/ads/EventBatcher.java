/*
 * Collects ad events and sends them to the sink in batches, either when three are waiting or five
 * seconds after a batch starts. submit hands each event to the executor, where enqueue and the
 * timed flush run. The context and config of the latest event are used for the whole batch.
 */
package ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class EventBatcher {

  public final RemoteConfigClient sink;
  public final ScheduledExecutorService executor;
  public final List pending = new ArrayList<>();
  public Context context;
  public RemoteConfig config;
  public boolean flushScheduled;

  public EventBatcher(RemoteConfigClient sink, ScheduledExecutorService executor) {
    this.sink = sink;
    this.executor = executor;
  }

  public void submit(Context context, RemoteConfig config, AdEvent event) {
    // Events are dropped silently when metrics are disabled or any input is missing.
    if (context == null || config == null || event == null || !config.isMetricsEnabled()) {
      return;
    }
    final Context appContext = context.getApplicationContext();
    executor.execute(
        new Runnable() {
          @Override
          public void run() {
            enqueue(appContext, config, event);
          }
        });
  }

  public final void enqueue(Context context, RemoteConfig config, AdEvent event) {
    this.context = context;
    this.config = config;
    pending.add(event);
    // The third pending event triggers an immediate flush.
    if (pending.size() >= 3) {
      flush();
      return;
    }
    if (!flushScheduled) {
      flushScheduled = true;
      executor.schedule(
          new Runnable() {
            @Override
            public void run() {
              flush();
            }
          },
          5L,
          TimeUnit.SECONDS);
    }
  }

  public final void flush() {
    if (pending.size() == 0 || context == null || config == null) {
      flushScheduled = false;
      return;
    }
    // The snapshot and reset happen before sending, so events queued during the send start a new
    // batch.
    ArrayList copy = new ArrayList(pending);
    Context sendContext = context;
    RemoteConfig sendConfig = config;
    pending.clear();
    context = null;
    config = null;
    flushScheduled = false;
    sink.sendEvents(sendContext, sendConfig, copy);
  }
}
