/*
 * Counts running time, shows it in an optional TextView and fires named alarms once their
 * thresholds pass. start records a start time and posts tickTask through a Handler every interval.
 * Each tick sets total to the current run plus elapsed, refreshes the display, and reports and
 * removes each alarm reached. pause folds the current run into elapsed and stops ticking. advance
 * and rewind shift both total and elapsed so the change outlives the next tick.
 */
package timer;

import android.os.Handler;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Stopwatch {
    // interface for callbacks to the class
    public interface AlarmListener {
        void onAlarm(int index, String name);
    }

    public int index = 0;
    /**
     * Maps alarm name to threshold in ms of total time; values must be Long, which autoboxing in
     * addAlarm provides.
     */
    public Map alarms = new HashMap();
    public AlarmListener listener;

    /**
     * Any value other than 0 or 1 makes showTime write an empty string.
     */
    public int format = 1;

    public long startTime; // start or restart
    public long total; // total running time as seen on the screen
    public long elapsed; // running time accumulated before the last start
    public long interval; //counting interval in ms
    public boolean running;
    public Handler handler;
    public final TextView display;

    public Runnable tickTask = new Runnable() {

        @Override
        public void run() {
            // Guards against a tick after the watch stopped; it exits without reposting, which
            // ends the loop.
            if (!running)
                return;

            total = System.currentTimeMillis() - startTime + elapsed;
            refreshDisplay(total);

            // iterate alarms
            if (!alarms.isEmpty()) {
                // Removing through the iterator avoids a ConcurrentModificationException and makes
                // each alarm fire once. For example, an alarm at 30000 fires on the first tick
                // with total >= 30000 and is then gone.
                Iterator<Map.Entry> iterator = ((Set<Map.Entry>) alarms.entrySet()).iterator();
                while (iterator.hasNext()) {
                    Map.Entry alarm = iterator.next();
                    if (total >= (Long) alarm.getValue()) {
                        if (listener != null) {
                            listener.onAlarm(getIndex(), (String) alarm.getKey());
                        }
                        iterator.remove();
                    }
                }
            }

            // Reposting itself keeps the ticks coming every interval until pause or reset removes
            // it.
            handler.postDelayed(this, interval);
        }
    };

    public Stopwatch(int index, long interval) {
        this(index, null, interval);
    }

    public Stopwatch(int index, TextView display, long interval) {
        this.index = index;
        this.display = display;
        this.interval = interval;
        // Handler() binds to the Looper of the constructing thread, so the stopwatch must be built
        // on a thread that has one.
        handler = new Handler();
        running = false;
        elapsed = 0;
        total = 0;
    }

    public void addAlarm(String name, long timeMillis) {
        alarms.put(name, timeMillis);
    }

    /**
     * While running, the next tick recomputes total from elapsed, which is why elapsed is shifted
     * too.
     */
    public void advance(long amount) {
        total += amount;
        elapsed += amount;
        refreshDisplay(total);
    }

    public int getIndex() {
        return index;
    }

    public long getTotal() {
        return total;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Hours are not wrapped, and format 0 drops them: 3,725,000 ms shows 01:02:05 in format 1 but
     * 02:05 in format 0. Needs a non-null display; refreshDisplay is the caller that checks for
     * one.
     */
    public final void showTime(long millis) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis) % 60;
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        String time = "";

        // 0: minutes and seconds, 1: hours, minutes and seconds
        switch (format) {
            case 0:
                time = String.format("%02d:%02d", minutes, seconds);
                break;
            case 1:
                time = String.format("%02d:%02d:%02d", hours, minutes, seconds);
                break;
        }

        display.setText(time);
    }

    public void pause() {
        if (running) {
            running = false;
            elapsed += System.currentTimeMillis() - startTime;
            handler.removeCallbacks(tickTask);
        }
    }

    public void clearListener() {
        listener = null;
    }

    public void rewind(long amount) {
        // Both values clamp at 0, so rewinding 8000 from 5000 gives 0, not -3000.
        total = Math.max(0, total - amount);
        elapsed = Math.max(0, elapsed - amount);
        refreshDisplay(total);
    }

    /**
     * Alarms are kept; only those that already fired were removed.
     */
    public void reset() {
        running = false;
        elapsed = 0;
        total = 0;
        handler.removeCallbacks(tickTask);
        refreshDisplay(0);
    }

    public void setListener(AlarmListener listener) {
        this.listener = listener;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void start() {
        if (!running) {
            // The first tick comes after one interval, not at once.
            startTime = System.currentTimeMillis();
            running = true;
            handler.postDelayed(tickTask, interval);
        } else {  // register overtime
            // Moves the run so far into elapsed and restarts the run, leaving total as it was.
            elapsed += System.currentTimeMillis() - startTime;
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Posts an update of the textview to the view's thread
     *
     * @param total time to display in milliseconds
     */
    public final void refreshDisplay(final long total) {
        if (display != null) {
            // Posting to the view lets this be called from any thread; the value shown is the
            // total captured at call time.
            display.post(() -> showTime(total));
        }
    }
}
