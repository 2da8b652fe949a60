package com.dorrevio.android.jasensei.common.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Puts an ad banner at the bottom of an activity's layout, for users who have ads.
 */
public class AdManager {

    public static final String BANNER_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private AdManager() {
    }

    /**
     * Adds a banner to the root view group of the activity's content and loads it. Nothing is
     * added for premium and samurai unlimited users.
     */
    public static void show(Activity activity) {
        if (activity == null || !JaSenseiApplication.areAdsEnabled(activity)) {
            return;
        }
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        ViewGroup root = content;
        View child = content.getChildAt(0);
        if (child instanceof ViewGroup) {
            root = (ViewGroup) child;
        }
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(BANNER_AD_UNIT_ID);
        root.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.loadAd(new AdRequest.Builder().build());
    }
}
