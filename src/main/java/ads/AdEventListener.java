/*
 * Callbacks reporting how showing an ad ended, each tagged with its placement id.
 */
package ads;

public interface AdEventListener {
	void onRewardEarned(String placementId);

	void onAdDismissed(String placementId);

	void onAdFailed(String placementId, String reason);
}
