/*
 * Acts as an ad service that never has ads: nothing is ever ready, preparing does nothing, and
 * every load or show reports "ad_not_loaded" to a non-null listener.
 */
package ads;

import android.app.Activity;
import android.content.Context;

public class NoopRewardedProvider implements AdService {

    @Override
    public boolean isAdReady(String adUnitId) {
        return false;
    }

    @Override
    public void prepareAd(Context appContext, String rewardedUnitId) {
    }

    @Override
    public void loadAd(Context appContext, String rewardedUnitId, AdLoadListener listener) {
        // The failure is reported synchronously, before loadAd returns.
        if (listener != null) {
            listener.onAdLoadFailed(rewardedUnitId, "ad_not_loaded");
        }
    }

    @Override
    public void showAd(Activity activity, String rewardedUnitId, AdEventListener listener) {
        if (listener != null) {
            listener.onAdFailed(rewardedUnitId, "ad_not_loaded");
        }
    }
}
