/*
 * Simulates a rewarded ad service in memory. Loading a unit id only records it in a synchronized
 * set, and showing consumes that entry and then reports a reward. Because showAd removes the id
 * before calling back, two shows in a row need two loads.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LocalRewardedProvider implements AdService {

    /**
     * Wrapped in a synchronized set so each add, remove and contains call is atomic across
     * threads.
     */
    public final Set loadedUnits = Collections.synchronizedSet(new HashSet());

    @Override
    public boolean isAdReady(String adUnitId) {
        return Strings.isNotBlank(adUnitId) && loadedUnits.contains(adUnitId);
    }

    @Override
    public void prepareAd(Context appContext, String rewardedUnitId) {
        loadAd(appContext, rewardedUnitId, null);
    }

    @Override
    public void loadAd(Context appContext, String rewardedUnitId, AdLoadListener listener) {
        // Blank or null ids fail with "provider_error" and are never added to the set.
        if (!Strings.isNotBlank(rewardedUnitId)) {
            if (listener != null) {
                listener.onAdLoadFailed(rewardedUnitId, "provider_error");
            }
            return;
        }
        loadedUnits.add(rewardedUnitId);
        if (listener != null) {
            listener.onAdLoaded(rewardedUnitId);
        }
    }

    @Override
    public void showAd(Activity activity, final String rewardedUnitId, final AdEventListener listener) {
        if (!isAdReady(rewardedUnitId)) {
            if (listener != null) {
                listener.onAdFailed(rewardedUnitId, "ad_not_loaded");
            }
            return;
        }
        // Removed before the reward callback, so one load can be shown only once.
        loadedUnits.remove(rewardedUnitId);
        // With no decor view to post to, the reward is reported synchronously on the calling
        // thread. Otherwise it is posted to the view's message queue and arrives after showAd
        // returns.
        if (activity == null || activity.getWindow() == null || activity.getWindow().getDecorView() == null) {
            if (listener != null) {
                listener.onRewardEarned(rewardedUnitId);
            }
            return;
        }
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardEarned(rewardedUnitId);
                }
            }
        });
    }
}
