/*
 * Immutable analytics event for the ad funnel, built by one factory method per funnel step and
 * serialized to JSON with app version details added at serialization time. Every string field is
 * normalized to empty, so toJson can test lengths without null checks.
 */
package ads;

import android.content.Context;

import app.display.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AdEvent {

  public final String eventName;
  public final String configVersion;
  public final String profileId;
  public final String placementId;
  public final String rewardId;
  public final String notEligibleReason;

  public AdEvent(
      String eventName,
      String configVersion,
      String profileId,
      String placementId,
      String rewardId,
      String notEligibleReason) {
    this.eventName = emptyIfNull(eventName);
    this.configVersion = emptyIfNull(configVersion);
    this.profileId = emptyIfNull(profileId);
    this.placementId = emptyIfNull(placementId);
    this.rewardId = emptyIfNull(rewardId);
    this.notEligibleReason = emptyIfNull(notEligibleReason);
  }

  /**
   * The factory methods differ only in event name; each passes an empty not-eligible reason, so
   * that field is set only through the constructor.
   */
  public static AdEvent promptShown(
      RemoteConfig config, String profileId, String placementId, String rewardId) {
    return new AdEvent(
        "ad_prompt_shown", configVersionOf(config), profileId, placementId, rewardId, "");
  }

  public static AdEvent promptAccepted(
      RemoteConfig config, String profileId, String placementId, String rewardId) {
    return new AdEvent(
        "ad_prompt_accepted", configVersionOf(config), profileId, placementId, rewardId, "");
  }

  public static AdEvent promptDismissed(
      RemoteConfig config, String profileId, String placementId, String rewardId) {
    return new AdEvent(
        "ad_prompt_dismissed", configVersionOf(config), profileId, placementId, rewardId, "");
  }

  public static AdEvent rewardGranted(
      RemoteConfig config, String profileId, String placementId, String rewardId) {
    return new AdEvent(
        "reward_granted", configVersionOf(config), profileId, placementId, rewardId, "");
  }

  /**
   * A missing config or version yields an empty string rather than null.
   */
  public static String configVersionOf(RemoteConfig config) {
    return config == null ? "" : emptyIfNull(config.getConfigVersion());
  }

  public static String emptyIfNull(String value) {
    return value == null ? "" : value;
  }

  public String appVersion(Context context) {
    return context == null ? "" : UiUtils.getVersionName(context);
  }

  public long versionCode(Context context) {
    // A null context reports version code 0 without calling UiUtils.
    return context == null ? 0 : UiUtils.getVersionCode(context);
  }

  /**
   * The fixed keys are always written; reward_id and not_eligible_reason are omitted when empty,
   * so an event whose rewardId is empty has no reward_id key.
   */
  public JSONObject toJson(Context context) throws JSONException {
    JSONObject json = new JSONObject();
    json.put("event", eventName);
    json.put("config_version", configVersion);
    json.put("profile_id", profileId);
    json.put("placement_id", placementId);
    json.put("system", "android");
    json.put("app_version", appVersion(context));
    json.put("version_code", versionCode(context));
    if (rewardId.length() > 0) {
      json.put("reward_id", rewardId);
    }
    if (notEligibleReason.length() > 0) {
      json.put("not_eligible_reason", notEligibleReason);
    }
    return json;
  }
}
