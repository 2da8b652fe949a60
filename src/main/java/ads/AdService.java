/*
 * Contract for loading, preparing, checking and showing ads by placement id. Loading and preparing
 * take a Context, while showing takes an Activity. Outcomes arrive through the load and event
 * listener interfaces.
 */
package ads;

import android.app.Activity;
import android.content.Context;

public interface AdService {
	void loadAd(Context context, String placementId, AdLoadListener listener);

	void prepareAd(Context context, String placementId);

	boolean isAdReady(String placementId);

	void showAd(Activity activity, String placementId, AdEventListener listener);
}
