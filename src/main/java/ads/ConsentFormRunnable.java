/*
 * Carries the manager, activity and callback to the main thread, where run asks UMP to load and
 * show the consent form if required; ConsentFormListener reads these fields.
 */
package ads;

import android.app.Activity;

public class ConsentFormRunnable implements Runnable {
  public final AdConsentManager manager;
  public final Activity activity;
  public final ConsentCallback callback;

  public ConsentFormRunnable(AdConsentManager manager, Activity activity, ConsentCallback callback) {
    this.manager = manager;
    this.activity = activity;
    this.callback = callback;
  }

  @Override
  public void run() {
    com.google.android.ump.UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, new ConsentFormListener(this));
  }
}
