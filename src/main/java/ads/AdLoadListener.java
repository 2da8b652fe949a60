/*
 * Callbacks reporting whether loading an ad for a placement succeeded or failed.
 */
package ads;

public interface AdLoadListener {
	void onAdLoaded(String placementId);

	void onAdLoadFailed(String placementId, String reason);
}
