package ads;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public abstract class DebugConsentChecks {

  public static boolean isDebuggable(Context context) {
    // False for a null context; otherwise tests FLAG_DEBUGGABLE in the app's flags.
    return context != null
        && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  /** True for a debuggable install whose config has the simulated rewarded flag off. */
  public static boolean isDebugNotConsented(Context context, RemoteConfig config) {
    // A null config makes both checks false, so they are never true together but can both be
    // false.
    return isDebuggable(context)
        && config != null
        && !config.isSimulatedRewardedEnabled();
  }

  /** True for a debuggable install whose config has the simulated rewarded flag on. */
  public static boolean isDebugConsented(Context context, RemoteConfig config) {
    return isDebuggable(context)
        && config != null
        && config.isSimulatedRewardedEnabled();
  }
}
