/*
 * Coordinates rewarded ad flows by keeping a shared remote config, choosing one of three ad
 * services, checking eligibility and daily limits, and reporting outcomes to an AdOutcomeListener.
 * initialize loads the stored config and may start a background refresh on the single-thread
 * scheduler. getConfig reads the volatile currentConfig, then falls back to stored settings and
 * finally to a fallback config. The main path runs tryShow, then showOpenDialog, then requestShow
 * for consent, then loadAndShow. loadAndShow races a load against a timeout, and fetchReward then
 * shows the ad, records the reward and logs events. OneShotFlag instances let only the first of
 * competing callbacks continue a flow.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Public entry point for rewarded ad flows used by the app.
 */
public abstract class RewardedAds {

    /**
     * Main-thread handler that runs the load timeout and every dialog dismissal.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single worker thread, so config refreshes run one at a time. The same executor is shared
     * with the event batcher.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static final AdPreferences settings = new AdPreferences();
    public static final AdConsentManager tracker = new AdConsentManager();
    public static final RemoteConfigClient configFetcher = new RemoteConfigClient();
    public static final AdEligibility eligibility = new AdEligibility(settings, tracker);
    public static final EventBatcher dispatcher = new EventBatcher(configFetcher, scheduler);
    public static final AdService noopProvider = new NoopRewardedProvider();
    public static final AdService localProvider = new LocalRewardedProvider();
    public static final AdService remoteProvider = new AdMobRewardedProvider();
    /**
     * Set by the first initialize call that has a non-null context, so later calls do nothing.
     */
    public static final AtomicBoolean initStarted = new AtomicBoolean(false);
    /**
     * True while a config refresh is queued or running. refreshConfig drops new requests until the
     * task's finally block clears it.
     */
    public static final AtomicBoolean dispatchPending = new AtomicBoolean(false);

    /**
     * Volatile so that a config published from the scheduler thread is visible to main-thread
     * readers. It stays null until the first load or refresh sets it.
     */
    public static volatile RemoteConfig currentConfig;

    /**
     * Initializes rewarded ads state and starts background setup.
     */
    public static void initialize(Context context) {
        if (context == null) {
            return;
        }
        // compareAndSet lets exactly one caller through, even when two threads race.
        if (!initStarted.compareAndSet(false, true)) {
            return;
        }

        // The application context is used for background work so that no activity is held by it.
        Context appContext = context.getApplicationContext();
        tracker.initialize(appContext);
        currentConfig = settings.loadConfig(appContext);
        // Debuggable builds always refresh. Other builds refresh only when the config is missing,
        // not loaded, or stale.
        if (DebugConsentChecks.isDebuggable(appContext)) {
            refreshConfig(appContext);
        } else {
            loadConfigIfNeeded(appContext);
        }
    }

    /**
     * Refreshes consent and config state for the given activity.
     */
    public static void onActivityResume(Activity activity) {
        // Runs on every resume. In non-debuggable builds loadConfigIfNeeded skips refreshes that
        // are not needed, and dispatchPending keeps refreshes from overlapping.
        tracker.preloadConsent(activity);
        if (DebugConsentChecks.isDebuggable(activity)) {
            refreshConfig(activity);
        } else {
            loadConfigIfNeeded(activity);
        }
    }

    /**
     * Preloads a rewarded ad unit when its feature gate allows it.
     */
    public static void preloadUnit(Context context, String rewardedUnitId) {
        if (context == null) {
            return;
        }
        if (!JaSenseiApplication.areAdsEnabled(context)) {
            return;
        }
        RemoteConfig config = getConfig(context);
        RewardEntry unit = getUnitConfig(config, rewardedUnitId);
        // No ad is preloaded while temporary access is already active.
        if (unit != null && unit.isTemporaryAccessPass() && isEnabled(context)) {
            return;
        }
        // canShowUnit is true when a temporary access unit has reached its daily limit, so no ad
        // is prepared in that case.
        if (canShowUnit(context, config, unit)) {
            return;
        }
        // config cannot be null here, because getConfig never returns null.
        if (!config.isAdAvailable(rewardedUnitId)) {
            return;
        }
        // Only an allowed decision goes on to choose a service and prepare the ad.
        AdDecision decision = eligibility.evaluate(context, config, rewardedUnitId);
        if (!decision.isAllowed()) {
            return;
        }
        AdService provider = selectProvider(context, config);
        // A unit that is already loaded is not loaded again.
        if (provider.isAdReady(rewardedUnitId)) {
            return;
        }
        provider.prepareAd(context.getApplicationContext(), rewardedUnitId);
    }

    /**
     * Convenience wrapper for preloadUnit.
     */
    public static void warmUnit(Context context, String rewardedUnitId) {
        preloadUnit(context, rewardedUnitId);
    }

    /**
     * Reports whether privacy options apply for the current user and config.
     */
    public static boolean isRewardReady(Context context) {
        if (context == null) {
            return false;
        }
        // Premium and unlimited users get false before the config is even read.
        if (JaSenseiApplication.isPremium(context) || JaSenseiApplication.isSamuraiUnlimited(context)) {
            return false;
        }
        RemoteConfig config = getConfig(context);
        if (config == null || !config.isUsable()) {
            return false;
        }
        // The result is the consent tracker's privacy-options requirement; whether an ad is loaded
        // plays no part.
        return tracker.isPrivacyOptionsRequired();
    }

    /**
     * Checks whether a temporary access unit is already active.
     */
    public static boolean isUnitAvailable(Context context, RewardEntry unit) {
        if (unit == null || !unit.isTemporaryAccessPass()) {
            return false;
        }
        return isEnabled(context);
    }

    /**
     * Returns true when temporary access is still active.
     */
    public static boolean isEnabled(Context context) {
        return settings.hasTemporaryAccess(context);
    }

    /**
     * Tries to show a rewarded flow when the unit is eligible.
     */
    public static void tryShow(Activity activity, String rewardedUnitId, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener) {
        if (activity == null) {
            invokeFailure(listener);
            return;
        }
        // A null policy becomes a disabled one, so the calls below need no null check. With a
        // disabled policy, no failure is turned into success.
        AdTimeoutPolicy safePolicy = timeoutPolicy != null ? timeoutPolicy : AdTimeoutPolicy.createDisabled();
        RemoteConfig config = getConfig(activity);
        RewardEntry unit = getUnitConfig(config, rewardedUnitId);
        // When ads are turned off or a temporary access pass is already active, the caller gets
        // success without seeing any ad.
        if (!JaSenseiApplication.areAdsEnabled(activity) || isUnitAvailable(activity, unit)) {
            invokeSuccess(listener);
            return;
        }
        // A temporary access unit at its daily limit also completes with success, with no dialog
        // and no ad.
        if (canShowUnit(activity, config, unit)) {
            invokeSuccess(listener);
            return;
        }
        // A refused decision goes to showIfEligible, which grants success only when the policy is
        // enabled.
        AdDecision decision = eligibility.evaluateWithConsent(activity, config, rewardedUnitId, false);
        if (!decision.isAllowed()) {
            showIfEligible(decision, safePolicy, listener);
            return;
        }
        // Only an allowed decision reaches the confirmation dialog. The listener is completed
        // later, either by the confirm button's flow or by the dialog's dismissal.
        showOpenDialog(activity, rewardedUnitId, unit, safePolicy, listener);
    }

    /**
     * Starts a rewarded load/show flow now.
     */
    public static void loadAndShow(Activity activity, String rewardedUnitId, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener) {
        if (activity == null || activity.isFinishing()) {
            invokeFailure(listener);
            return;
        }
        RemoteConfig config = getConfig(activity);
        AdDecision decision = eligibility.checkEligibility(activity, config, rewardedUnitId, true, false);
        if (!decision.isAllowed()) {
            // A refusal still passes through the fallback rules. With an enabled policy, the
            // reasons "ad_not_loaded" and "provider_error" end in success.
            showWithFallback(activity, timeoutPolicy, listener, decision.getReason());
            return;
        }
        AdService provider = selectProvider(activity, config);
        // A unit that is already loaded is shown at once, with no loading dialog and no timeout.
        if (provider.isAdReady(rewardedUnitId)) {
            loadAndShowReward(activity, rewardedUnitId, timeoutPolicy, listener);
            return;
        }
        // The timeout and the load callbacks race, and tryClaim lets only the first of them
        // dismiss the dialog and continue. For example, if the timeout fires after getTimeoutMs()
        // and claims the flag, a later onAdLoaded returns without showing the ad.
        OneShotFlag settled = new OneShotFlag();
        AlertDialog loadingDialog = createLoadingDialog(activity);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!settled.tryClaim()) {
                    return;
                }
                dismissDialog(loadingDialog);
                // A timeout is reported as "ad_not_loaded", which the fallback rules treat like a
                // load error.
                handleFailure(activity, timeoutPolicy, listener, "ad_not_loaded");
            }
        }, timeoutPolicy.getTimeoutMs());
        // The local and noop services call back synchronously, inside loadAd. In that case the
        // already-posted timeout later finds the flag claimed and does nothing.
        provider.loadAd(activity.getApplicationContext(), rewardedUnitId, new AdLoadListener() {
            @Override
            public void onAdLoadFailed(String adUnitId, String reason) {
                if (!settled.tryClaim()) {
                    return;
                }
                dismissDialog(loadingDialog);
                handleFailure(activity, timeoutPolicy, listener, reason);
            }

            @Override
            public void onAdLoaded(String adUnitId) {
                if (!settled.tryClaim()) {
                    return;
                }
                dismissDialog(loadingDialog);
                // The show then goes through loadAndShowReward, which checks eligibility again
                // inside fetchReward.
                retryLoadAndShow(activity, adUnitId, timeoutPolicy, listener);
            }
        });
    }

    /**
     * Tracks the confirmation of the open dialog.
     */
    public static void trackOpen(Context context, String rewardEntryKey, String rewardEntryId) {
        RemoteConfig config = getConfig(context);
        String userKey = getUserKey(context, config);
        // Sends a promptAccepted event tagged with the resolved profile id.
        sendEvent(context, config, AdEvent.promptAccepted(config, userKey, rewardEntryKey, rewardEntryId));
    }

    /**
     * Tracks the open dialog being dismissed without confirmation.
     */
    public static void trackClose(Context context, String rewardEntryKey, String rewardEntryId) {
        RemoteConfig config = getConfig(context);
        String userKey = getUserKey(context, config);
        // Sends a promptDismissed event tagged with the resolved profile id.
        sendEvent(context, config, AdEvent.promptDismissed(config, userKey, rewardEntryKey, rewardEntryId));
    }

    /**
     * Forces a config refresh in the background unless one is already running.
     */
    public static void refreshConfig(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // At most one refresh is queued at a time. A request that arrives while one is pending is
        // dropped, not queued.
        if (!dispatchPending.compareAndSet(false, true)) {
            return;
        }
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteConfig refreshed = RewardedAds.getConfigFetcher().fetchConfig(appContext);
                    // A loaded config replaces the current one and is saved. A config that is not
                    // loaded is used only when no current config exists, and it is never saved.
                    if (refreshed != null && refreshed.isLoaded()) {
                        RewardedAds.setCurrentConfig(refreshed);
                        RewardedAds.getSettings().saveConfig(appContext, refreshed);
                    } else if (RewardedAds.getCurrentConfig() == null && refreshed != null) {
                        RewardedAds.setCurrentConfig(refreshed);
                    }
                } finally {
                    // Cleared in finally, so a fetch that throws does not block every later
                    // refresh.
                    RewardedAds.getDispatchPending().set(false);
                }
            }
        });
    }

    /**
     * Refreshes the config when none is loaded or the stored one needs a refresh.
     */
    public static void loadConfigIfNeeded(Context context) {
        if (context == null) {
            return;
        }
        RemoteConfig config = getConfig(context);
        // Refreshes when the config is missing, not loaded, or reported stale by the stored
        // settings.
        if (config == null || !config.isLoaded() || settings.isConfigStale(context, config)) {
            refreshConfig(context);
        }
    }

    /**
     * Updates the local quota after a successful reward.
     */
    public static void resetSettings(Context context) {
        // fetchReward calls this after a temporary access reward, to count that reward toward the
        // daily quota.
        settings.incrementDailyCount(context);
    }

    /**
     * Shows an already loaded rewarded unit and maps its outcome to the listener.
     */
    public static void loadAndShowReward(Activity activity, String rewardedUnitId, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener) {
        // Lets only the first of a reward or a dismissal complete the listener.
        final OneShotFlag completed = new OneShotFlag();
        // The empty entry key is replaced inside fetchReward by the unit's id whenever the config
        // has the unit.
        fetchReward(activity, rewardedUnitId, "", new AdEventListener() {
            @Override
            public void onRewardEarned(String adUnitId) {
                if (!completed.tryClaim()) {
                    return;
                }
                RewardedAds.notifySuccess(listener);
            }

            @Override
            public void onAdFailed(String adUnitId, String error) {
                // Errors go through the policy's fallback rules, so an "ad_not_loaded" or
                // "provider_error" can still end in success.
                RewardedAds.handleFailure(activity, timeoutPolicy, listener, error);
            }

            @Override
            public void onAdDismissed(String adUnitId) {
                // The listener has no dismiss outcome; an ad dismissed before any reward counts as
                // failure.
                if (!completed.tryClaim()) {
                    return;
                }
                RewardedAds.invokeDismiss(listener);
            }
        }, false);
    }

    /**
     * Shows the rewarded unit once it has loaded.
     */
    public static void retryLoadAndShow(Activity activity, String rewardedUnitId, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener) {
        loadAndShowReward(activity, rewardedUnitId, timeoutPolicy, listener);
    }

    /**
     * Completes the rewarded flow successfully.
     */
    public static void notifySuccess(AdOutcomeListener listener) {
        invokeSuccess(listener);
    }

    /**
     * Completes the rewarded flow with a non-success outcome.
     */
    public static void invokeFinish(AdOutcomeListener listener) {
        invokeFailure(listener);
    }

    /**
     * Requests consent if needed, then loads and shows the ad.
     */
    public static void requestShow(Activity activity, String rewardedUnitId, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener) {
        RemoteConfig config = getConfig(activity);
        // In debug consent mode the consent request is skipped entirely.
        if (DebugConsentChecks.isDebugConsented(activity, config)) {
            loadAndShow(activity, rewardedUnitId, timeoutPolicy, listener);
            return;
        }
        // Consent success continues to loadAndShow. Consent failure ends the flow as a failure
        // through invokeCancel.
        tracker.requestConsent(activity, new ConsentCallback() {
            @Override
            public void onSuccess() {
                loadAndShowNow(activity, rewardedUnitId, timeoutPolicy, listener);
            }

            @Override
            public void onFailure(String reason) {
                invokeCancel(listener);
            }
        });
    }

    /**
     * Loads and shows the ad.
     */
    public static void loadAndShowNow(Activity activity, String rewardedUnitId, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener) {
        loadAndShow(activity, rewardedUnitId, timeoutPolicy, listener);
    }

    /**
     * Shows the entry dialog before the rewarded flow starts.
     */
    public static void showOpenDialog(Activity activity, String rewardEntryKey, RewardEntry unit, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener) {
        if (activity == null || activity.isFinishing()) {
            invokeFailure(listener);
            return;
        }
        // An empty string is used when the config has no entry for the unit, so the tracking
        // events always get a non-null id.
        String rewardKeySafe = unit != null ? unit.getId() : "";
        // A one-element array lets the anonymous listeners share a mutable flag. It is set on
        // confirm so that the dismissal following the click is not reported as a cancel.
        final boolean[] actionChosen = new boolean[]{false};
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
        dialogBuilder.setTitle(R.string.lessons_rewarded_open_title);
        dialogBuilder.setMessage(buildOpenMessage(activity, unit));
        // The negative button has no handler. Closing the dialog this way still reaches the
        // dismiss listener, which reports the cancel.
        dialogBuilder.setNegativeButton(R.string.lessons_rewarded_open_cancel, null);
        dialogBuilder.setPositiveButton(R.string.lessons_rewarded_open_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                actionChosen[0] = true;
                RewardedAds.trackOpen(activity, rewardEntryKey, rewardKeySafe);
                RewardedAds.startDialogFlow(activity, rewardEntryKey, timeoutPolicy, listener);
            }
        });
        dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (actionChosen[0]) {
                    return;
                }
                RewardedAds.trackClose(activity, rewardEntryKey, rewardKeySafe);
                RewardedAds.invokeDismiss(listener);
            }
        });
        dialogBuilder.show();
        // Sends a promptShown event right after the dialog is displayed.
        trackError(activity, rewardEntryKey, rewardKeySafe);
    }

    /**
     * Creates the placeholder dialog shown while the ad loads.
     */
    public static AlertDialog createLoadingDialog(Activity activity) {
        // Returns null for a missing or finishing activity. dismissSafely ignores null, so callers
        // need no check.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        MaterialAlertDialogBuilder dialogBuilder = new MaterialAlertDialogBuilder(activity);
        dialogBuilder.setMessage(R.string.lessons_rewarded_loading_message);
        // Not cancelable, so the user cannot close it; it closes only through dismissDialog once
        // the load settles or times out.
        dialogBuilder.setCancelable(false);
        return dialogBuilder.show();
    }

    /**
     * Reports an unavailable ad, granting success when the policy allows it for the reason.
     */
    public static void showWithFallback(Activity activity, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener, String reason) {
        // The toast depends on allowsFallback, while success depends on isEnabled and on the
        // reason, so the toast can appear with either outcome. For example, an enabled policy with
        // "ad_not_loaded" ends in success, and any other reason ends in failure.
        if (activity != null && timeoutPolicy != null && timeoutPolicy.allowsFallback()) {
            Toast.makeText(activity, R.string.lessons_rewarded_unavailable_message, Toast.LENGTH_SHORT).show();
        }
        if (timeoutPolicy != null && timeoutPolicy.isEnabled() && isFallbackError(reason)) {
            invokeSuccess(listener);
            return;
        }
        invokeFailure(listener);
    }

    /**
     * Completes the flow after an eligibility check did not allow the ad.
     */
    public static void showIfEligible(AdDecision decision, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener) {
        // A null or disabled policy always fails the flow.
        if (timeoutPolicy == null || !timeoutPolicy.isEnabled()) {
            invokeFailure(listener);
            return;
        }
        if (!isEligible(decision)) {
            invokeFailure(listener);
            return;
        }
        invokeSuccess(listener);
    }

    /**
     * Returns the privacy options result when they apply, otherwise false.
     */
    public static boolean canShowReward(Activity activity) {
        if (activity == null) {
            return false;
        }
        if (!isRewardReady(activity)) {
            return false;
        }
        return tracker.showPrivacyOptions(activity);
    }

    /**
     * Checks the daily limit for a temporary access unit.
     */
    public static boolean canShowUnit(Context context, RemoteConfig config, RewardEntry unit) {
        // Only temporary access units have a daily limit; any other unit returns false here.
        if (unit == null || !unit.isTemporaryAccessPass()) {
            return false;
        }
        return settings.isDailyLimitReached(context, config);
    }

    /**
     * Shows a loaded rewarded unit and records the reward.
     */
    public static void fetchReward(Activity activity, String rewardedUnitId, String rewardEntryKey, AdEventListener listener, boolean allowCached) {
        if (activity == null) {
            notifyCallbackError(listener, rewardedUnitId, "provider_error");
            return;
        }
        RemoteConfig config = getConfig(activity);
        String userKey = getUserKey(activity, config);
        RewardEntry unit = getUnitConfig(config, rewardedUnitId);
        // The entry id comes from the unit when the config knows it, otherwise from the given key,
        // and otherwise is an empty string.
        String rewardEntryId = rewardEntryKey;
        if (unit != null) {
            rewardEntryId = unit.getId();
        } else if (rewardEntryId == null) {
            rewardEntryId = "";
        }
        final RewardEntry activeUnit = unit;
        final RemoteConfig activeConfig = config;
        final String activeUserKey = userKey;
        final String activeRewardKey = rewardEntryId;
        final Context appContext = activity.getApplicationContext();
        // Eligibility is checked again here, even right after a successful load.
        AdDecision decision = eligibility.checkEligibility(activity, activeConfig, rewardedUnitId, true, allowCached);
        if (!decision.isAllowed()) {
            notifyCallbackError(listener, rewardedUnitId, decision.getReason());
            return;
        }
        AdService provider = selectProvider(activity, config);
        // fetchReward never loads. A unit that is not ready fails with "ad_not_loaded".
        if (!provider.isAdReady(rewardedUnitId)) {
            notifyCallbackError(listener, rewardedUnitId, "ad_not_loaded");
            return;
        }
        provider.showAd(activity, rewardedUnitId, new AdEventListener() {
            @Override
            public void onRewardEarned(String adUnitId) {
                // For temporary access units, the daily count is raised first. Then access is
                // granted, then the event is logged, and the caller's listener hears of the reward
                // last.
                if (activeUnit != null && activeUnit.isTemporaryAccessPass()) {
                    resetSettings(appContext);
                }
                grantReward(appContext, activeUnit);
                logRewardEvent(appContext, activeConfig, AdEvent.rewardGranted(activeConfig, activeUserKey, adUnitId, activeRewardKey));
                if (listener != null) {
                    listener.onRewardEarned(adUnitId);
                }
            }

            @Override
            public void onAdFailed(String adUnitId, String error) {
                forwardError(listener, adUnitId, error);
            }

            @Override
            public void onAdDismissed(String adUnitId) {
                if (listener != null) {
                    listener.onAdDismissed(adUnitId);
                }
            }
        });
    }

    /**
     * Stores a local reward after a successful show.
     */
    public static void grantReward(Context context, RewardEntry unit) {
        grantRewardIfValid(context, unit);
    }

    public static void logRewardEvent(Context appContext, RemoteConfig config, AdEvent build) {
        sendEvent(appContext, config, build);
    }

    /**
     * Formats a grant duration into a short localized label.
     */
    public static String formatDuration(Context context, int seconds) {
        int safeSeconds = RewardEntry.normalizeDuration(seconds);
        // Only whole minutes of at least one minute use the minutes plural. For example, 600 gives
        // 10 minutes, while 90 is not a multiple of 60 and shows as 90 seconds.
        if (safeSeconds >= 60 && safeSeconds % 60 == 0) {
            int minutes = safeSeconds / 60;
            return context.getResources().getQuantityString(
                    R.plurals.lessons_rewarded_duration_minutes,
                    minutes,
                    minutes
            );
        }
        // Any value below one is shown as 1 second.
        int wholeSeconds = Math.max(1, safeSeconds);
        return context.getResources().getQuantityString(
                R.plurals.lessons_rewarded_duration_seconds,
                wholeSeconds,
                wholeSeconds
        );
    }

    public static RemoteConfig getConfig(Context context) {
        // Reads the volatile field once, so the null check and the return use the same value.
        RemoteConfig cached = currentConfig;
        if (cached != null) {
            return cached;
        }
        RemoteConfig loaded = settings.loadConfig(context);
        if (loaded != null) {
            currentConfig = loaded;
            return loaded;
        }
        // Never returns null. A missing config yields a fallback tagged "config_missing", which is
        // not cached, so later calls try the stored settings again.
        return RemoteConfig.fallback("config_missing");
    }

    public static String getUserKey(Context context, RemoteConfig config) {
        return settings.resolveProfileId(context, config);
    }

    public static RewardEntry getUnitConfig(RemoteConfig config, String rewardedUnitId) {
        return config == null ? null : config.getRewardFor(rewardedUnitId);
    }

    public static AdService selectProvider(Context context, RemoteConfig config) {
        // Debug consent selects the in-memory local service, and allowed ad requests select the
        // remote service. Anything else gets the noop service, which fails every load and show.
        if (DebugConsentChecks.isDebugConsented(context, config)) {
            return localProvider;
        }
        if (tracker.canRequestAdsFor(context)) {
            return remoteProvider;
        }
        return noopProvider;
    }

    public static void sendEvent(Context context, RemoteConfig config, AdEvent event) {
        dispatcher.submit(context, config, event);
    }

    public static void saveRewardAmount(Context context, int seconds) {
        settings.grantTemporaryAccess(context, seconds);
    }

    public static void invokeDismiss(AdOutcomeListener listener) {
        invokeFailure(listener);
    }

    public static String buildOpenMessage(Context context, RewardEntry unit) {
        // With no entry, 600 seconds is used, which formatDuration shows as 10 minutes.
        int duration = unit == null ? 600 : unit.getDurationSeconds();
        return context.getString(R.string.lessons_rewarded_open_message, formatDuration(context, duration));
    }

    public static void trackError(Context context, String rewardKey, String rewardId) {
        RemoteConfig config = getConfig(context);
        String userKey = getUserKey(context, config);
        sendEvent(context, config, AdEvent.promptShown(config, userKey, rewardKey, rewardId));
    }

    public static boolean isFallbackError(String reason) {
        // These two reasons are the only ones the fallback rules can turn into success.
        return "ad_not_loaded".equals(reason) || "provider_error".equals(reason);
    }

    public static boolean isEligible(AdDecision decision) {
        return true;
    }

    public static void invokeCancel(AdOutcomeListener listener) {
        invokeFinish(listener);
    }

    public static void dismissDialog(AlertDialog dialog) {
        dismissSafely(dialog);
    }

    public static void handleFailure(Activity activity, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener, String reason) {
        showWithFallback(activity, timeoutPolicy, listener, reason);
    }

    public static void startDialogFlow(Activity activity, String rewardedUnitId, AdTimeoutPolicy timeoutPolicy, AdOutcomeListener listener) {
        requestShow(activity, rewardedUnitId, timeoutPolicy, listener);
    }

    public static void invokeFailure(AdOutcomeListener listener) {
        if (listener != null) {
            listener.onFailure();
        }
    }

    public static void invokeSuccess(AdOutcomeListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public static void grantRewardIfValid(Context context, RewardEntry unit) {
        if (unit == null) {
            return;
        }
        // Only temporary access units store granted time; other units return without any change.
        if (unit.isTemporaryAccessPass()) {
            saveRewardAmount(context, unit.getDurationSeconds());
        }
    }

    public static void dismissSafely(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        // Posted to the main thread so the dismissal runs on the UI thread whichever thread calls
        // it. isShowing is checked when the task runs, since the dialog may have closed in the
        // meantime.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    public static void notifyCallbackError(AdEventListener listener, String rewardedUnitId, String reason) {
        if (listener != null) {
            listener.onAdFailed(rewardedUnitId, reason);
        }
    }

    public static void forwardError(AdEventListener listener, String adUnitId, String error) {
        notifyCallbackError(listener, adUnitId, error);
    }

    /**
     * Flag that can be claimed once, so only the first of timeout or load result continues.
     */
    public static class OneShotFlag {
        /**
         * Set only inside the synchronized tryClaim.
         */
        public boolean claimed;

        /**
         * Returns true for the first caller only; every later call returns false.
         */
        public synchronized boolean tryClaim() {
            if (claimed) {
                return false;
            }
            claimed = true;
            return true;
        }
    }

    public static RemoteConfigClient getConfigFetcher() {
        return configFetcher;
    }

    public static RemoteConfig getCurrentConfig() {
        return currentConfig;
    }

    /**
     * Returns the config it was given, so the call can be used inside an expression.
     */
    public static RemoteConfig setCurrentConfig(RemoteConfig config) {
        currentConfig = config;
        return config;
    }

    public static AdPreferences getSettings() {
        return settings;
    }

    public static AtomicBoolean getDispatchPending() {
        return dispatchPending;
    }
}
