/*
 * Loads and shows AdMob rewarded ads per placement, keeping at most one loaded ad per placement
 * and reporting results through listener callbacks. The public entry points move the work to the
 * main thread. A shared lock guards the loaded-ad cache, the set of placements being loaded and
 * the listeners waiting on each load, so concurrent requests for one placement share a single
 * load. Showing takes the ad out of the cache, so each loaded ad is shown once and must be loaded
 * again afterwards. RewardState merges the earned and dismissed callbacks into one outcome for the
 * show listener.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdMobRewardedProvider implements AdService {

  /**
   * Used to post work to the main thread when a caller is on another thread.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final Object lock = new Object();
  /**
   * Maps placement id to loaded RewardedAd; this map and the two collections below are only
   * touched while holding lock.
   */
  public final Map loadedAds = new HashMap();
  /**
   * Maps placement id to the list of AdLoadListeners waiting for the load in progress.
   */
  public final Map pendingCallbacks = new HashMap();
  public final Set loadingPlacements = new HashSet();
  /**
   * Ensures MobileAds.initialize runs at most once per provider instance.
   */
  public final AtomicBoolean initialized = new AtomicBoolean(false);

  @Override
  public void loadAd(
      final Context context, final String placementId, final AdLoadListener listener) {
    // Invalid input fails synchronously on the caller's thread, before any hop to the main thread.
    if (context == null || !Strings.isNotBlank(placementId)) {
      notifyFailure(listener, placementId, "provider_error");
      return;
    }
    // The load uses the application context rather than the caller's context.
    final Context appContext = context.getApplicationContext();
    runOnMain(
        new Runnable() {
          @Override
          public void run() {
            loadRewarded(appContext, placementId, listener);
          }
        });
  }

  @Override
  public void prepareAd(Context context, String placementId) {
    // Preloads without a listener; addPendingCallback drops the null listener, but the placement
    // is still marked as loading, so later loadAd calls join that load.
    loadAd(context, placementId, null);
  }

  @Override
  public boolean isAdReady(String placementId) {
    if (!Strings.isNotBlank(placementId)) {
      return false;
    }
    synchronized (lock) {
      return loadedAds.containsKey(placementId);
    }
  }

  @Override
  public void showAd(
      final Activity activity,
      final String placementId,
      final AdEventListener listener) {
    if (activity == null || !Strings.isNotBlank(placementId)) {
      notifyShowFailure(listener, placementId, "provider_error");
      return;
    }
    runOnMain(
        new Runnable() {
          @Override
          public void run() {
            showRewarded(activity, placementId, listener);
          }
        });
  }

  public final void loadRewarded(
      Context context, final String placementId, final AdLoadListener listener) {
    if (context == null) {
      notifyFailure(listener, placementId, "provider_error");
      return;
    }
    String adUnitId = adUnitId(context);
    // The check runs before the cache is touched, so an invalid ad unit never marks the placement
    // as loading.
    if (!isValidAdUnit(context, adUnitId)) {
      Log.w("AdMobRewardedProvider", "rewarded_load_blocked_invalid_ad_unit | placement=" + placementId);
      notifyFailure(listener, placementId, "config_invalid");
      return;
    }
    synchronized (lock) {
      // Three cases under the lock: an ad already loaded answers at once, a load in progress
      // queues the listener, otherwise the listener is queued and the placement marked loading so
      // only this call starts the load.
      if (loadedAds.containsKey(placementId)) {
        notifyLoaded(listener, placementId);
        return;
      }
      if (loadingPlacements.contains(placementId)) {
        addPendingCallback(placementId, listener);
        return;
      }
      addPendingCallback(placementId, listener);
      loadingPlacements.add(placementId);
    }
    // The load starts without waiting for initialization to complete.
    initializeAds(context);
    com.google.android.gms.ads.rewarded.RewardedAd.load(
        context,
        adUnitId,
        new com.google.android.gms.ads.AdRequest.Builder().build(),
        new com.google.android.gms.ads.rewarded.RewardedAdLoadCallback() {
          @Override
          public void onAdLoaded(com.google.android.gms.ads.rewarded.RewardedAd ad) {
            List callbacks;
            // State changes and listener removal happen under the lock; the listeners are called
            // after the lock is released.
            synchronized (lock) {
              loadingPlacements.remove(placementId);
              loadedAds.put(placementId, ad);
              callbacks = removePendingCallbacks(placementId);
            }
            Log.i("AdMobRewardedProvider", "rewarded_loaded | placement=" + placementId);
            notifyAllLoaded(callbacks, placementId);
          }

          @Override
          public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError error) {
            List callbacks;
            synchronized (lock) {
              loadingPlacements.remove(placementId);
              // A failure also clears any cached ad for the placement, and every waiting listener
              // gets ad_not_loaded.
              loadedAds.remove(placementId);
              callbacks = removePendingCallbacks(placementId);
            }
            Log.w(
                "AdMobRewardedProvider",
                "rewarded_load_failed | placement=" + placementId + " | error=" + describeLoadError(error));
            notifyAllFailed(callbacks, placementId, "ad_not_loaded");
          }
        });
  }

  public final void showRewarded(
      final Activity activity, final String placementId, final AdEventListener listener) {
    com.google.android.gms.ads.rewarded.RewardedAd ad;
    synchronized (lock) {
      // Removing rather than reading hands the ad to this show alone; a second showAd for the same
      // placement gets ad_not_loaded until the ad is loaded again.
      ad = (com.google.android.gms.ads.rewarded.RewardedAd) loadedAds.remove(placementId);
    }
    if (ad == null) {
      notifyShowFailure(listener, placementId, "ad_not_loaded");
      return;
    }
    // One RewardState per show gathers the earned, dismissed and failure callbacks into a single
    // listener outcome.
    final RewardState state = new RewardState(placementId, listener);
    ad.setFullScreenContentCallback(
        new com.google.android.gms.ads.FullScreenContentCallback() {
          @Override
          public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError error) {
            Log.w(
                "AdMobRewardedProvider",
                "rewarded_show_failed | placement=" + placementId + " | error=" + describeShowError(error));
            state.onError("provider_error");
          }

          @Override
          public void onAdDismissedFullScreenContent() {
            Log.i("AdMobRewardedProvider", "rewarded_dismissed | placement=" + placementId);
            state.onDismissed();
          }

          @Override
          public void onAdShowedFullScreenContent() {
            Log.i("AdMobRewardedProvider", "rewarded_showed | placement=" + placementId);
          }
        });
    ad.show(
        activity,
        new com.google.android.gms.ads.OnUserEarnedRewardListener() {
          @Override
          public void onUserEarnedReward(com.google.android.gms.ads.rewarded.RewardItem rewardItem) {
            Log.i("AdMobRewardedProvider", "rewarded_earned | placement=" + placementId);
            state.onEarned();
          }
        });
  }

  public final void addPendingCallback(String placementId, AdLoadListener listener) {
    // Null listeners are not stored, so a load started only by preloads notifies nobody.
    if (listener == null) {
      return;
    }
    List callbacks = (List) pendingCallbacks.get(placementId);
    if (callbacks == null) {
      callbacks = new ArrayList();
      pendingCallbacks.put(placementId, callbacks);
    }
    callbacks.add(listener);
  }

  public final List removePendingCallbacks(String placementId) {
    List callbacks = (List) pendingCallbacks.remove(placementId);
    // Returns an empty list when nobody was waiting, so callers can iterate without a null check.
    return callbacks == null ? new ArrayList() : callbacks;
  }

  public final void initializeAds(Context context) {
    // Only the first caller flips false to true and initializes; later or concurrent callers
    // return at once.
    if (!initialized.compareAndSet(false, true)) {
      return;
    }
    MobileAds.initialize(context, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
      @Override
      public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
        Log.i("AdMobRewardedProvider", "mobile_ads_initialized");
      }
    });
  }

  public static String adUnitId(Context context) {
    return "ca-app-pub-0000000000000000/0000000000";
  }

  /**
   * An empty id is invalid; debuggable builds accept any non-empty id; otherwise one fixed id is
   * refused.
   */
  public static boolean isValidAdUnit(Context context, String adUnitId) {
    if (adUnitId == null || adUnitId.length() == 0) {
      return false;
    }
    if (DebugConsentChecks.isDebuggable(context)) {
      return true;
    }
    return !"ca-app-pub-3940256099942544/5224354917".equals(adUnitId);
  }

  public static String describeLoadError(com.google.android.gms.ads.LoadAdError error) {
    if (error == null) {
      return "unknown";
    }
    // Formats the error as code:message, so code 2 with message net gives 2:net.
    return error.getCode() + ":" + error.getMessage();
  }

  public static String describeShowError(com.google.android.gms.ads.AdError error) {
    if (error == null) {
      return "unknown";
    }
    return error.getCode() + ":" + error.getMessage();
  }

  public static void notifyLoaded(AdLoadListener listener, String placementId) {
    if (listener != null) {
      listener.onAdLoaded(placementId);
    }
  }

  public static void notifyFailure(AdLoadListener listener, String placementId, String reason) {
    if (listener != null) {
      listener.onAdLoadFailed(placementId, reason);
    }
  }

  public static void notifyAllLoaded(List listeners, String placementId) {
    if (listeners == null) {
      return;
    }
    for (int i = 0; i < listeners.size(); i++) {
      notifyLoaded((AdLoadListener) listeners.get(i), placementId);
    }
  }

  public static void notifyAllFailed(List listeners, String placementId, String reason) {
    if (listeners == null) {
      return;
    }
    for (int i = 0; i < listeners.size(); i++) {
      notifyFailure((AdLoadListener) listeners.get(i), placementId, reason);
    }
  }

  public static void notifyShowFailure(AdEventListener listener, String placementId, String reason) {
    if (listener != null) {
      listener.onAdFailed(placementId, reason);
    }
  }

  public final void runOnMain(Runnable runnable) {
    if (runnable == null) {
      return;
    }
    // Runs inline when already on the main looper, otherwise posts to it, so the work passed here
    // executes on the main thread.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runnable.run();
    } else {
      mainHandler.post(runnable);
    }
  }

  /**
   * Per-show state whose flags are changed by the methods below while holding this instance's
   * lock.
   */
  public static class RewardState {

    public final String placementId;
    public final AdEventListener listener;
    public boolean earned;
    public boolean dismissed;

    public boolean finished;

    public RewardState(String placementId, AdEventListener listener) {
      this.placementId = placementId;
      this.listener = listener;
    }

    /**
     * Earning alone reports nothing; the reward is delivered once dismissal also arrives.
     */
    public synchronized void onEarned() {
      earned = true;
      if (dismissed) {
        fireRewarded();
      }
    }

    /**
     * Dismissal after earning delivers the reward; dismissal without earning delivers a dismissal,
     * and a later onEarned is then ignored because finished is set.
     */
    public synchronized void onDismissed() {
      dismissed = true;
      if (earned) {
        fireRewarded();
      } else {
        fireDismissed();
      }
    }

    // Reports a failure unless an outcome was already delivered.
    public synchronized void onError(String reason) {
      if (finished) {
        return;
      }
      finished = true;
      if (listener != null) {
        listener.onAdFailed(placementId, reason);
      }
    }

    /**
     * Called only from synchronized methods, which keeps the check and set of finished atomic.
     */
    public final void fireDismissed() {
      if (finished) {
        return;
      }
      finished = true;
      if (listener != null) {
        listener.onAdDismissed(placementId);
      }
    }

    /**
     * The finished flag lets at most one of failure, dismissal or reward reach the listener.
     */
    public final void fireRewarded() {
      if (finished) {
        return;
      }
      finished = true;
      if (listener != null) {
        listener.onRewardEarned(placementId);
      }
    }
  }
}
