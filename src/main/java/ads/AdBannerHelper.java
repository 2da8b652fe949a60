package ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorrevio.android.jasensei.JaSenseiApplication;

import banner.BannerSize;

/**
 * Builds banner ads for the caller to add to its container.
 */
public abstract class AdBannerHelper {

    /**
     * Returns a loading banner for the given ad unit, or null when there is no activity or
     * container, or when ads are off for this user (premium, samurai unlimited). The banner is not
     * added to the container.
     */
    public static AdView createAdView(Activity activity, ViewGroup container, BannerSize size, String adUnitId) {
        if (activity == null || container == null || !JaSenseiApplication.areAdsEnabled(activity)) {
            return null;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
