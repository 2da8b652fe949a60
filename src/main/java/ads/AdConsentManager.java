/*
 * Decides whether ads may be requested by combining the user messaging platform's consent state
 * with the stored TCF Purpose 1 flag, and runs the consent flow when that is not yet granted.
 * requestConsent sets up the consent information and refreshes it with one shared update. It then
 * shows either the consent form or, when only Purpose 1 is missing, the privacy options form.
 * Callers waiting on the same update are queued under lock and all receive its single result.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks ad consent through the user messaging platform and notifies
 * callbacks once consent has been resolved.
 */
public class AdConsentManager {
  /**
   * Used to post UMP calls to the main thread when runOnMainThread is invoked from another thread.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  public final AtomicBoolean initStarted = new AtomicBoolean(false);
  /**
   * True while a consent info update is in flight; later requestConsentInfo calls only queue their
   * callback until it completes.
   */
  public final AtomicBoolean updateRequested = new AtomicBoolean(false);
  public final AtomicBoolean consentFlowActive = new AtomicBoolean(false);
  public final AtomicBoolean updateSucceeded = new AtomicBoolean(false);
  public final Object lock = new Object();
  public final List<ConsentCallback> pendingCallbacks = new ArrayList<>();

  /**
   * Null until initialize runs; canRequestAds and isPrivacyOptionsRequired then return false and
   * getConsentStatus returns -1.
   */
  public com.google.android.ump.ConsentInformation consentInfo;
  public String lastMessage = "";

  /**
   * Both must hold: UMP permits requests and Purpose 1 is consented.
   */
  public boolean canRequestAdsFor(Context context) {
    return canRequestAds() && hasPurposeOneConsent(context);
  }

  public final int getConsentStatus() {
    return consentInfo == null ? -1 : consentInfo.getConsentStatus();
  }

  /**
   * Reads the IAB TCF purpose consent string from default shared preferences, one '1' or '0' per
   * purpose. Example: "10110" gives true, "0111" gives false.
   */
  public final boolean hasPurposeOneConsent(Context context) {
    if (context == null) {
      // Without a context the preferences cannot be read, so Purpose 1 does not block ads here.
      return true;
    }
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
    if (purposeConsents == null || purposeConsents.length() == 0) {
      // Missing TCF data does not block ads.
      return true;
    }
    // First character corresponds to Purpose 1.
    return purposeConsents.charAt(0) == '1';
  }

  /**
   * Passes no callback, so the update's result is recorded but delivered to no one.
   */
  public void preloadConsent(Activity activity) {
    if (activity == null) return;
    if (consentFlowActive.get()) return;
    requestConsentInfo(activity, null);
  }

  /**
   * Reports success at once when stored consent already allows ads; otherwise it refreshes consent
   * info and, on success, continues in gatherConsentIfNeeded.
   */
  public void requestConsent(Activity activity, ConsentCallback callback) {
    if (activity == null) {
      notifyFailure(callback, "consent_missing");
      return;
    }
    initialize(activity.getApplicationContext());
    if (canRequestAdsFor(activity)) {
      notifyReady(callback);
      return;
    }
    requestConsentInfo(activity, new ConsentCallback() {
      @Override
      public void onSuccess() {
        gatherConsentIfNeeded(activity, callback);
      }

      @Override
      public void onFailure(String errorMessage) {
        // A failed update still reports ready if stored consent already allows ads.
        if (canRequestAdsFor(activity)) {
          notifyReady(callback);
        } else {
          notifyFailure(callback, errorMessage);
        }
      }
    });
  }

  /**
   * Returns true once the form is scheduled; any form error is only recorded, since the form may
   * run later through a posted runnable.
   */
  public boolean showPrivacyOptions(Activity activity) {
    if (activity == null) return false;
    if (consentInfo == null) return false;
    if (!isPrivacyOptionsRequired()) return false;
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        com.google.android.ump.UserMessagingPlatform.showPrivacyOptionsForm(activity, new com.google.android.ump.ConsentForm.OnConsentFormDismissedListener() {
          @Override
          public void onConsentFormDismissed(com.google.android.ump.FormError formError) {
            if (formError != null) {
              recordError("privacy_options_failed", formError);
            }
          }
        });
      }
    });
    return true;
  }

  public boolean canRequestAds() {
    return consentInfo != null
        && consentInfo.canRequestAds();
  }

  public void initialize(Context context) {
    if (context == null) return;
    // compareAndSet lets only the first caller fetch the consent information; later calls return
    // at once.
    if (!initStarted.compareAndSet(false, true)) return;
    consentInfo = com.google.android.ump.UserMessagingPlatform.getConsentInformation(context.getApplicationContext());
  }

  /**
   * The first caller starts one UMP update, and every queued callback receives that update's
   * result.
   */
  public final void requestConsentInfo(Activity activity, ConsentCallback callback) {
    if (activity == null) {
      notifyFailure(callback, "consent_missing");
      return;
    }
    initialize(activity.getApplicationContext());
    if (consentInfo == null) {
      notifyFailure(callback, "consent_missing");
      return;
    }
    // An update is already running, so this callback joins the queue that its listeners drain.
    if (!updateRequested.compareAndSet(false, true)) {
      addPendingCallback(callback);
      return;
    }
    // Queued before the update starts, so the listeners' drain includes it even when the update
    // completes inline.
    addPendingCallback(callback);
    consentFlowActive.set(true);
    final com.google.android.ump.ConsentRequestParameters params = new com.google.android.ump.ConsentRequestParameters.Builder().build();

    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        consentInfo.requestConsentInfoUpdate(activity, params,
            new com.google.android.ump.ConsentInformation.OnConsentInfoUpdateSuccessListener() {
              @Override
              public void onConsentInfoUpdateSuccess() {
                // Cleared before draining, so a callback that calls requestConsentInfo again
                // starts a new update instead of joining a queue that has already been drained.
                updateRequested.set(false);
                updateSucceeded.set(true);
                // Clear lastMessage only after a successful consent info update.
                lastMessage = "";
                List<ConsentCallback> callbacks = drainPendingCallbacks();
                notifyAllReady(callbacks);
              }
            },
            new com.google.android.ump.ConsentInformation.OnConsentInfoUpdateFailureListener() {
              @Override
              public void onConsentInfoUpdateFailure(com.google.android.ump.FormError formError) {
                updateRequested.set(false);
                updateSucceeded.set(false);
                recordError("consent_info_update_failed", formError);
                List<ConsentCallback> callbacks = drainPendingCallbacks();
                // Every waiter gets the generic reason consent_missing; the form error's detail is
                // kept only in lastMessage.
                notifyAllFailed(callbacks, "consent_missing");
              }
            });
      }
    });
  }

  /**
   * Three cases: ads already allowed report ready; UMP permits requests but Purpose 1 is refused,
   * so the privacy options form is shown; otherwise the consent form is loaded and shown if UMP
   * requires it.
   */
  public final void gatherConsentIfNeeded(Activity activity, ConsentCallback callback) {
    if (canRequestAdsFor(activity)) {
      notifyReady(callback);
      return;
    }

    if (canRequestAds() && !hasPurposeOneConsent(activity)) {
      showRewardedConsent(activity, callback);
      return;
    }

    runOnMainThread(new ConsentFormRunnable(this, activity, callback));
  }

  /**
   * Fails with consent_missing unless privacy options are required, because only then can that
   * form be shown; the log records the state behind the failure.
   */
  public final void showRewardedConsent(Activity activity, ConsentCallback callback) {
    if (activity == null || consentInfo == null || !isPrivacyOptionsRequired()) {
      Log.i("AdConsentManager", "rewarded_consent_unavailable"
          + " | canRequestAds=" + canRequestAds()
          + " | purposeOneConsent=" + hasPurposeOneConsent(activity)
          + " | privacyOptionsRequired=" + isPrivacyOptionsRequired());
      notifyFailure(callback, "consent_missing");
      return;
    }
    runOnMainThread(new PrivacyOptionsRunnable(this, activity, callback));
  }

  public static void notifyReady(ConsentCallback callback) {
    if (callback != null) {
      callback.onSuccess();
    }
  }

  public static void notifyFailure(ConsentCallback callback, String errorMessage) {
    if (callback != null) {
      callback.onFailure(errorMessage);
    }
  }

  public static void notifyAllReady(List<ConsentCallback> callbacks) {
    if (callbacks == null) return;
    for (ConsentCallback callback : callbacks) {
      notifyReady(callback);
    }
  }

  public static void notifyAllFailed(List<ConsentCallback> callbacks, String errorMessage) {
    if (callbacks == null) return;
    for (ConsentCallback callback : callbacks) {
      notifyFailure(callback, errorMessage);
    }
  }

  public final void addPendingCallback(ConsentCallback callback) {
    if (callback == null) return;
    synchronized (lock) {
      pendingCallbacks.add(callback);
    }
  }

  /**
   * Copies and clears under the lock so the callbacks run outside it; a callback added after this
   * call waits for the next update.
   */
  public final List<ConsentCallback> drainPendingCallbacks() {
    synchronized (lock) {
      List<ConsentCallback> callbacks = new ArrayList<>(pendingCallbacks);
      pendingCallbacks.clear();
      return callbacks;
    }
  }

  /**
   * On the main thread the action runs inline before this method returns; otherwise it is posted
   * and runs later.
   */
  public final void runOnMainThread(Runnable action) {
    if (action == null) return;
    if (Looper.myLooper() == Looper.getMainLooper()) {
      action.run();
    } else {
      mainHandler.post(action);
    }
  }

  /**
   * Example: an error with code 2 and message "timeout" sets lastMessage to "2:timeout"; a null
   * error stores the context string.
   */
  public final void recordError(String context, com.google.android.ump.FormError formError) {
    lastMessage = formError == null
        ? context
        : formError.getErrorCode() + ":" + formError.getMessage();
    Log.w("AdConsentManager", context + " | " + lastMessage);
  }

  public boolean isPrivacyOptionsRequired() {
    return consentInfo != null
        && consentInfo.getPrivacyOptionsRequirementStatus()
        == com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
  }
}
