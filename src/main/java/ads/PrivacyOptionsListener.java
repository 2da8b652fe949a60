/*
 * Handles dismissal of the privacy options form opened for a refused Purpose 1 consent: it records
 * any error, logs the consent state, then reports to the callback.
 */
package ads;

import android.util.Log;

public class PrivacyOptionsListener implements com.google.android.ump.ConsentForm.OnConsentFormDismissedListener {
  public final PrivacyOptionsRunnable runnable;

  public PrivacyOptionsListener(PrivacyOptionsRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onConsentFormDismissed(com.google.android.ump.FormError formError) {
    if (formError != null) {
      runnable.manager.recordError("rewarded_privacy_options_failed", formError);
    }
    boolean canRequest = runnable.manager.canRequestAds();
    boolean hasPurposeOne = runnable.manager.hasPurposeOneConsent(runnable.activity);
    int consentStatus = runnable.manager.getConsentStatus();
    Log.i("AdConsentManager", "rewarded_privacy_options_dismissed"
        + " | canRequestAds=" + canRequest
        + " | purposeOneConsent=" + hasPurposeOne
        + " | consentStatus=" + consentStatus);

    // Success is judged after the form closes, so the callback fails with consent_missing unless
    // the stored state now allows ads, Purpose 1 included.
    if (runnable.manager.canRequestAdsFor(runnable.activity)) {
      AdConsentManager.notifyReady(runnable.callback);
    } else {
      AdConsentManager.notifyFailure(runnable.callback, "consent_missing");
    }
  }
}
