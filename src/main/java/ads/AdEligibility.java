/*
 * Decides whether a rewarded ad may be offered for a placement by running checks in a fixed order
 * and returning the first failing one as the denial reason. Inputs are the remote config, values
 * stored by AdPreferences, premium flags from the application and consent state. Either debug
 * consent mode bypasses the kill switch, rollout and legacy checks.
 */
package ads;

import android.content.Context;

import com.dorrevio.android.jasensei.JaSenseiApplication;

public class AdEligibility {

  public final AdPreferences preferences;
  public final AdConsentManager consent;

  public AdEligibility(AdPreferences preferences, AdConsentManager consent) {
    this.preferences = preferences;
    this.consent = consent;
  }

  /**
   * Shorthand that also requires ad-request consent.
   */
  public AdDecision evaluate(Context context, RemoteConfig config, String placement) {
    return evaluateWithConsent(context, config, placement, true);
  }

  public AdDecision evaluateWithConsent(
      Context context,
      RemoteConfig config,
      String placement,
      boolean requestAds) {
    return checkEligibility(context, config, placement, requestAds, true);
  }

  // enforcePlacementEnabled is not consulted; the placement check always applies.
  public AdDecision checkEligibility(
      Context context,
      RemoteConfig config,
      String placement,
      boolean requestAds,
      boolean enforcePlacementEnabled) {
    if (context == null) {
      return AdDecision.deny("config_invalid");
    }
    if (!Strings.isNotBlank(placement)) {
      return AdDecision.deny("placement_disabled");
    }
    if (config == null) {
      return AdDecision.deny("config_missing");
    }
    // An unloaded config reports its config id as the reason, or config_invalid when that id is
    // null or empty.
    if (!config.isLoaded()) {
      String reason = config.getConfigId();
      return AdDecision.deny(reason == null || reason.length() == 0 ? "config_invalid" : reason);
    }
    if (preferences.isConfigStale(context, config)) {
      return AdDecision.deny("config_expired");
    }
    if (JaSenseiApplication.isPremium(context)) {
      return AdDecision.deny("premium_user");
    }
    if (JaSenseiApplication.isSamuraiUnlimited(context)) {
      return AdDecision.deny("samurai_user");
    }
    // Debug consented mode also skips the consent check below; debug not-consented mode skips only
    // the gating checks.
    boolean debugConsentCheckMode = DebugConsentChecks.isDebugConsented(context, config);
    boolean debugNonConsentCheckMode = DebugConsentChecks.isDebugNotConsented(context, config);
    boolean debugCheckMode = debugConsentCheckMode || debugNonConsentCheckMode;
    if (!debugCheckMode && config.isKillSwitchEnabled()) {
      return AdDecision.deny("kill_switch_enabled");
    }
    if (!debugCheckMode
        && (!config.isGlobalEnabled()
            || !config.isRolloutEnabled()
            || config.getRolloutPercentage() <= 0)) {
      return AdDecision.deny("outside_rollout");
    }
    // The bucket is 0 to 99, so a percentage of 30 admits buckets 0 through 29; bucket 42 gives 42
    // >= 30 and is denied.
    if (!debugCheckMode && preferences.getRolloutBucket(context) >= config.getRolloutPercentage()) {
      return AdDecision.deny("outside_rollout");
    }
    if (!debugCheckMode && isLegacyProtected(context, config)) {
      return AdDecision.deny("legacy_protected");
    }
    // This check runs even in debug modes: the placement must be enabled and must have a reward.
    if (!config.isEnabledPlacement(placement) || config.getRewardFor(placement) == null) {
      return AdDecision.deny("placement_disabled");
    }
    // When requestAds is false, consent is not checked at all; a null consent manager counts as no
    // consent.
    if (requestAds && !debugConsentCheckMode && (consent == null || !consent.canRequestAdsFor(context))) {
      return AdDecision.deny("consent_missing");
    }
    return AdDecision.allow();
  }

  public final boolean isLegacyProtected(Context context, RemoteConfig config) {
    // Protection applies only when it is enabled and has a cutoff; an unknown install time of 0 is
    // never protected, and the install must be strictly before the cutoff.
    if (!config.isLegacyProtectionEnabled() || config.getLegacyCutoffTimestamp() == null) {
      return false;
    }
    long installTime = preferences.getInstallTime(context);
    return installTime > 0 && installTime < config.getLegacyCutoffTimestamp();
  }
}
