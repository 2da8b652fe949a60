/*
 * Handles dismissal of the consent form started by ConsentFormRunnable: it records any form error,
 * logs the resulting consent state, then reports to the waiting callback.
 */
package ads;

import android.util.Log;

public class ConsentFormListener implements com.google.android.ump.ConsentForm.OnConsentFormDismissedListener {
  public final ConsentFormRunnable runnable;

  public ConsentFormListener(ConsentFormRunnable runnable) {
    this.runnable = runnable;
  }

  @Override
  public void onConsentFormDismissed(com.google.android.ump.FormError formError) {
    if (formError != null) {
      runnable.manager.recordError("consent_form_failed", formError);
    }
    boolean canRequest = runnable.manager.canRequestAds();
    boolean hasPurposeOne = runnable.manager.hasPurposeOneConsent(runnable.activity);
    int consentStatus = runnable.manager.getConsentStatus();
    Log.i("AdConsentManager", "consent_form_dismissed"
        + " | canRequestAds=" + canRequest
        + " | purposeOneConsent=" + hasPurposeOne
        + " | consentStatus=" + consentStatus);

    // The outcome comes from the current consent state, not from formError, so a failed form still
    // reports ready if ads are allowed.
    if (runnable.manager.canRequestAdsFor(runnable.activity)) {
      AdConsentManager.notifyReady(runnable.callback);
    } else {
      AdConsentManager.notifyFailure(runnable.callback, "consent_missing");
    }
  }
}
