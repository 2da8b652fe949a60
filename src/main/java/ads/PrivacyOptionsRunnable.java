/*
 * Carries the manager, activity and callback to the main thread, where run opens the UMP privacy
 * options form; PrivacyOptionsListener uses these fields to report the result.
 */
package ads;

import android.app.Activity;

public class PrivacyOptionsRunnable implements Runnable {
  public final AdConsentManager manager;
  public final Activity activity;
  public final ConsentCallback callback;

  public PrivacyOptionsRunnable(AdConsentManager manager, Activity activity, ConsentCallback callback) {
    this.manager = manager;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void run() {
    com.google.android.ump.UserMessagingPlatform.showPrivacyOptionsForm(activity, new PrivacyOptionsListener(this));
  }
}
