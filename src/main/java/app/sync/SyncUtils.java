/*
 * Decides whether and how to queue list and SRS synchronisation with the server.
 * syncIfNeededForced is the entry point: it needs a context, network access and a logged-in user,
 * then reads a locally-modified flag from the application_prefs preferences. A set flag queues a
 * full sync from and then to the server. Otherwise a passive pull from the server is queued only
 * for premium or samurai-unlimited users, and at most once per five minutes unless forced.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import app.export.RemoteManager;
import app.model2.SessionHelper;
import app.prefs.AppPreferences;

public abstract class SyncUtils {

  /**
   * Shared by all callers in the process; 0 means no passive sync has run yet, and it is set
   * before the enqueue.
   */
  public static long lastPassiveSyncTime;

  /**
   * 5 * 60 * 1000 = 300000 ms, compared against differences of SystemClock.elapsedRealtime.
   */
  private static final long PASSIVE_SYNC_MIN_INTERVAL_MS = 5 * 60 * 1000;

  public static boolean canSync(Context context, String source) {
    if (!JaSenseiApplication.isNetworkAvailable(context)) {
      Log.i("SYNC_DEBUG", source + " sync skipped reason=no_internet");
      return false;
    }
    if (!SessionHelper.hasCurrentUser(context)) {
      Log.i("SYNC_DEBUG", source + " sync skipped reason=user_not_logged_in");
      return false;
    }
    return true;
  }

  public static boolean canCheckRemote(Context context, String source) {
    if (!JaSenseiApplication.isPremium(context)
        && !JaSenseiApplication.isSamuraiUnlimited(context)) {
      Log.i("SYNC_DEBUG", source
          + " passive remote check skipped reason=no_premium_or_samurai_unlimited");
      return false;
    }
    return true;
  }

  public static void enqueueFullSync(Context context, String source) {
    Log.i("SYNC_DEBUG", source + " enqueue lists/SRS full sync from server then to server");
    RemoteManager.enqueueSyncFromServer(context);
    RemoteManager.enqueueSyncToServer(context);
  }

  public static void enqueuePassiveSync(Context context, String source, boolean force) {
    if (!canCheckRemote(context, source)) {
      return;
    }

    long now = SystemClock.elapsedRealtime();
    // Example: last 1,000,000 and now 1,200,000 gives 200,000 ms, which is under the interval, so
    // the check is skipped unless force is true.
    long elapsed = lastPassiveSyncTime == 0 ? Long.MAX_VALUE : now - lastPassiveSyncTime;
    if (!force && elapsed < PASSIVE_SYNC_MIN_INTERVAL_MS) {
      Log.i("SYNC_DEBUG", source + " passive remote check skipped elapsedMs=" + elapsed);
      return;
    }

    lastPassiveSyncTime = now;
    Log.i("SYNC_DEBUG", source + " enqueue passive lists/SRS sync from server force=" + force);
    RemoteManager.enqueueSyncFromServer(context);
  }

  public static void syncIfNeeded(Context context, String source) {
    syncIfNeededForced(context, source, false);
  }

  public static void syncIfNeededForced(Context context, String source, boolean force) {
    if (context == null) {
      return;
    }

    Context appContext = context.getApplicationContext();
    if (source == null) {
      source = "unknown";
    }
    if (!canSync(appContext, source)) {
      return;
    }

    SharedPreferences appPrefs =
        AppPreferences.getPreferences(appContext, "application_prefs");
    boolean dirty = appPrefs.getBoolean("sync_lists_srs_modified_locally", false);
    Log.i("SYNC_DEBUG", source + " syncIfNeeded dirtyPreference=" + dirty);

    // The full path bypasses both the premium check and the interval, and the flag is not cleared
    // here.
    if (dirty) {
      enqueueFullSync(appContext, source);
      return;
    }

    enqueuePassiveSync(appContext, source, force);
  }
}
