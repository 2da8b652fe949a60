/*
 * Turns the server's JSON ad configuration into public fields and three lookup maps. It falls back
 * to a disabled default whenever the response is missing or unsuccessful. parseResponse unwraps
 * the envelope, and parse starts from fallback("") so that absent global, rollout, caps, metrics
 * and debug sections keep the disabled values. parse then fills placements, rewards and the
 * free-lesson redirect, in that order. Callers read the result: isUsable gates ads as a whole,
 * while getLoadingStrategy, isAdAvailable and getRewardFor resolve per-placement behaviour from
 * the maps.
 */
package ads;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {
	/**
	 * Ids of switched-on placements; a placement absent here is never available, whatever its
	 * strategy.
	 */
	public final Set enabledPlacements;
	/**
	 * Placement id to preload mode, already passed through PreloadModes.normalizePreloadMode; only
	 * object-form placements get an entry.
	 */
	public final Map placementStrategies;
	/**
	 * Placement id to reward id, filled only where reward_id is non-blank and possibly rewritten
	 * afterwards by grantTemporaryAccess.
	 */
	public final Map placementRewards;
	/**
	 * Reward id to RewardEntry, including disabled rewards; getRewardFor filters those out.
	 */
	public final Map rewards;
	/**
	 * True only for a config produced by parse; every fallback leaves it false, so isUsable fails.
	 */
	public boolean loaded;
	public String configId;
	public String configKey;
	public String configVersion;
	public int ttlSeconds;
	public boolean globalEnabled;
	public boolean killSwitchEnabled;
	public String disabledReason;
	public boolean rolloutEnabled;
	public int rolloutPercentage;
	public boolean legacyProtectionEnabled;
	/**
	 * Null when the rollout section omits the cutoff, holds JSON null, or gives a value of zero or
	 * less.
	 */
	public Long legacyCutoffTimestamp;
	public String activeProfile;
	public String defaultLoadingStrategy;
	/**
	 * Enabled rewards as counted by parseRewards, before grantTemporaryAccess runs, so an access
	 * pass added there is not included.
	 */
	public int rewardCount;
	public int dailyRewardedMax;
	public boolean metricsEnabled;
	public String metricsEndpoint;
	public boolean simulatedRewardedEnabled;
	public String rawJson;

	public RemoteConfig() {
		enabledPlacements = new HashSet();
		placementStrategies = new HashMap();
		placementRewards = new HashMap();
		rewards = new HashMap();
	}

	/**
	 * A null response or a missing or false success flag gives config_invalid. Success without a
	 * config object gives config_missing. Either reason ends up in configId and disabledReason.
	 */
	public static RemoteConfig parseResponse(JSONObject response) {
		if (response != null && response.optBoolean("success", false)) {
			JSONObject config = response.optJSONObject("config");
			if (config == null) {
				return fallback("config_missing");
			}
			return parse(config);
		}
		return fallback("config_invalid");
	}

	public static RemoteConfig parse(JSONObject root) {
		if (root == null) {
			return fallback("config_missing");
		}
		// Starting from the fallback keeps the disabled defaults for any section left out. For
		// example, with no global object, globalEnabled stays false and the kill switch stays on.
		RemoteConfig config = fallback("");
		config.loaded = true;
		// An empty configId marks a parsed config, whereas a fallback carries its reason here.
		config.configId = "";
		config.rawJson = root.toString();
		config.configKey = root.optString("config_key", "jasensei_android");
		config.configVersion = root.optString("config_version", "unknown");
		// The TTL is floored at 300 seconds: a server value of 60 becomes 300, and a missing value
		// gives 3600.
		config.ttlSeconds = Math.max(300, root.optInt("ttl_seconds", 3600));
		JSONObject global = root.optJSONObject("global");
		if (global != null) {
			config.globalEnabled = global.optBoolean("enabled", false);
			// The kill switch defaults to on, so the global object must set kill_switch_enabled to
			// false explicitly for isUsable to pass.
			config.killSwitchEnabled = global.optBoolean("kill_switch_enabled", true);
			config.disabledReason = global.optString("disabled_reason", "");
		}
		JSONObject rollout = root.optJSONObject("rollout");
		if (rollout != null) {
			config.rolloutEnabled = rollout.optBoolean("enabled", false);
			// Clamped to 0..100: for example, 150 becomes 100 and -5 becomes 0.
			config.rolloutPercentage = clamp(rollout.optInt("percentage", 0), 0, 100);
			config.legacyProtectionEnabled = rollout.optBoolean("legacy_protection_enabled", true);
			// isNull is true both for a missing key and for JSON null, and either way the cutoff
			// stays null.
			if (!rollout.isNull("legacy_cutoff_installation_timestamp")) {
				long cutoff = rollout.optLong("legacy_cutoff_installation_timestamp", 0L);
				config.legacyCutoffTimestamp = cutoff > 0L ? Long.valueOf(cutoff) : null;
			}
		}
		// Only the first profile is read, both for the profile id and for the default loading
		// strategy.
		JSONArray profiles = root.optJSONArray("profiles");
		config.activeProfile = parseProfile(profiles);
		config.defaultLoadingStrategy = parseLoadingStrategy(profiles);
		parsePlacements(root.optJSONArray("placements"), config.enabledPlacements, config.placementStrategies, config.placementRewards);
		config.rewardCount = parseRewards(root.optJSONArray("rewards"), config.rewards);
		// Must run after both placements and rewards are filled, since it reads and edits both
		// maps.
		grantTemporaryAccess(config.placementRewards, config.rewards);
		JSONObject caps = root.optJSONObject("caps");
		if (caps != null) {
			// A negative cap becomes 0, and a caps object without the key also gives 0.
			config.dailyRewardedMax = Math.max(0, caps.optInt("daily_rewarded_max", 0));
		}
		JSONObject metrics = root.optJSONObject("metrics");
		if (metrics != null) {
			config.metricsEnabled = metrics.optBoolean("enabled", false);
			config.metricsEndpoint = metrics.optString("endpoint", "/mobile/pub/metrics");
			// A blank endpoint is replaced by the default path, so a parsed config never reports a
			// blank metrics endpoint.
			if (config.metricsEndpoint == null || config.metricsEndpoint.trim().length() == 0) {
				config.metricsEndpoint = "/mobile/pub/metrics";
			}
		}
		JSONObject debug = root.optJSONObject("debug");
		if (debug != null) {
			config.simulatedRewardedEnabled = debug.optBoolean("simulated_rewarded_enabled", false);
		}
		return config;
	}

	/**
	 * Builds a config with ads off: not loaded, global disabled, kill switch on, rollout off,
	 * no-ads profile and strategy none. The reason is stored as both configId and disabledReason.
	 */
	public static RemoteConfig fallback(String reason) {
		RemoteConfig config = new RemoteConfig();
		config.loaded = false;
		config.configId = reason;
		config.configKey = "jasensei_android";
		config.configVersion = "local_disabled_fallback";
		config.ttlSeconds = 3600;
		config.globalEnabled = false;
		config.killSwitchEnabled = true;
		config.disabledReason = reason;
		config.rolloutEnabled = false;
		config.rolloutPercentage = 0;
		config.legacyProtectionEnabled = true;
		config.legacyCutoffTimestamp = null;
		config.activeProfile = "control_no_ads";
		config.defaultLoadingStrategy = "none";
		config.rewardCount = 0;
		config.dailyRewardedMax = 0;
		config.metricsEnabled = false;
		config.metricsEndpoint = "/mobile/pub/metrics";
		config.simulatedRewardedEnabled = false;
		config.rawJson = "";
		return config;
	}

	/**
	 * All three conditions must hold. A fallback always fails on loaded, and a parsed config also
	 * needs global enabled true and the kill switch false.
	 */
	public boolean isUsable() {
		return loaded && globalEnabled && !killSwitchEnabled;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean isGlobalEnabled() {
		return globalEnabled;
	}

	public boolean isKillSwitchEnabled() {
		return killSwitchEnabled;
	}

	/**
	 * Needs the placement enabled and its resolved strategy to satisfy
	 * PreloadModes.isPreloadWhenProbable; a null placement gives false.
	 */
	public boolean isAdAvailable(String placement) {
		return isEnabledPlacement(placement) && PreloadModes.isPreloadWhenProbable(getLoadingStrategy(placement));
	}

	public boolean isEnabledPlacement(String placement) {
		return placement != null && enabledPlacements.contains(placement);
	}

	/**
	 * A placement without its own entry, such as a bare-string placement or null, uses the first
	 * profile's strategy, normalized again on each call.
	 */
	public String getLoadingStrategy(String placement) {
		if (placement != null && placementStrategies.containsKey(placement)) {
			return (String) placementStrategies.get(placement);
		}
		return PreloadModes.normalizePreloadMode(defaultLoadingStrategy);
	}

	public boolean isMetricsEnabled() {
		return metricsEnabled;
	}

	public boolean isSimulatedRewardedEnabled() {
		return simulatedRewardedEnabled;
	}

	public String getConfigVersion() {
		return configVersion;
	}

	public int getTtlSeconds() {
		return ttlSeconds;
	}

	public int getDailyRewardedMax() {
		return dailyRewardedMax;
	}

	public String getConfigId() {
		return configId;
	}

	public boolean isRolloutEnabled() {
		return rolloutEnabled;
	}

	public int getRolloutPercentage() {
		return rolloutPercentage;
	}

	public boolean isLegacyProtectionEnabled() {
		return legacyProtectionEnabled;
	}

	public Long getLegacyCutoffTimestamp() {
		return legacyCutoffTimestamp;
	}

	public String getActiveProfile() {
		return activeProfile;
	}

	public String getMetricsEndpoint() {
		return metricsEndpoint;
	}

	public String getRawJson() {
		return rawJson;
	}

	/**
	 * Returns "" rather than null for a null or unmapped placement, which getRewardFor treats as
	 * having no reward.
	 */
	public String getRewardIdFor(String placement) {
		if (placement == null) {
			return "";
		}
		String rewardId = (String) placementRewards.get(placement);
		return rewardId == null ? "" : rewardId;
	}

	// Returns the reward linked to the placement, or null when none is linked or it is disabled.
	public RewardEntry getRewardFor(String placement) {
		String rewardId = getRewardIdFor(placement);
		if (rewardId.length() == 0) {
			return null;
		}
		// A reward id that names no parsed reward also yields null.
		RewardEntry reward = (RewardEntry) rewards.get(rewardId);
		return reward != null && reward.isEnabled() ? reward : null;
	}

	/**
	 * A missing array, a non-object first item or a blank id all give the no-ads profile id; a
	 * non-blank id is returned untrimmed.
	 */
	public static String parseProfile(JSONArray profiles) {
		if (profiles == null || profiles.length() == 0) {
			return "control_no_ads";
		}
		JSONObject profile = profiles.optJSONObject(0);
		if (profile == null) {
			return "control_no_ads";
		}
		String id = profile.optString("id", "control_no_ads");
		return id.trim().length() == 0 ? "control_no_ads" : id;
	}

	/**
	 * Follows the same first-profile rule as parseProfile, using "none" when the strategy key is
	 * absent.
	 */
	public static String parseLoadingStrategy(JSONArray profiles) {
		if (profiles == null || profiles.length() == 0) {
			return "none";
		}
		JSONObject profile = profiles.optJSONObject(0);
		if (profile == null) {
			return "none";
		}
		return PreloadModes.normalizePreloadMode(profile.optString("ad_loading_strategy", "none"));
	}

	// Placements may be given as full objects or as bare ids; bare ids count as enabled.
	public static void parsePlacements(JSONArray placements, Set enabledPlacements, Map placementStrategies, Map placementRewards) {
		// The output collections are cleared first, so a null array leaves them empty instead of
		// keeping earlier values.
		enabledPlacements.clear();
		placementStrategies.clear();
		placementRewards.clear();
		if (placements == null) {
			return;
		}
		for (int i = 0; i < placements.length(); i++) {
			// Items that are neither objects nor strings, such as numbers, are skipped.
			Object item = placements.opt(i);
			if (item instanceof JSONObject) {
				JSONObject placement = (JSONObject) item;
				String id = placement.optString("id", "");
				if (id.trim().length() <= 0) {
					continue;
				}
				// An object placement is enabled only when enabled is true, yet a disabled one
				// still records its strategy and reward.
				if (placement.optBoolean("enabled", false)) {
					enabledPlacements.add(id);
				}
				placementStrategies.put(id, PreloadModes.normalizePreloadMode(placement.optString("ad_loading_strategy", "none")));
				String rewardId = placement.optString("reward_id", "");
				if (rewardId.trim().length() > 0) {
					placementRewards.put(id, rewardId);
				}
			} else if (item instanceof String) {
				// Bare ids get no strategy or reward entry, so getLoadingStrategy uses the default
				// and getRewardFor returns null for them.
				String id = (String) item;
				if (id.trim().length() > 0) {
					enabledPlacements.add(id);
				}
			}
		}
	}

	// Fills the reward map and returns how many rewards are enabled.
	public static int parseRewards(JSONArray dailyRewards, Map rewards) {
		rewards.clear();
		if (dailyRewards == null) {
			return 0;
		}
		int enabledCount = 0;
		for (int i = 0; i < dailyRewards.length(); i++) {
			Object item = dailyRewards.opt(i);
			if (item instanceof JSONObject) {
				JSONObject reward = (JSONObject) item;
				String id = reward.optString("id", "");
				if (id.trim().length() <= 0) {
					continue;
				}
				boolean enabled = reward.optBoolean("enabled", false);
				String type = reward.optString("type", "");
				// A missing duration defaults to 600 seconds, and RewardEntry then normalizes it:
				// for example, 10 becomes 60.
				int duration = reward.optInt("duration_seconds", 600);
				rewards.put(id, new RewardEntry(id, enabled, type, duration));
				if (enabled) {
					enabledCount++;
				}
			} else if (item instanceof String) {
				String id = (String) item;
				if (id.trim().length() > 0) {
					// A bare string id becomes an enabled reward with an empty type and a
					// 600-second duration.
					rewards.put(id, new RewardEntry(id, true, "", 600));
					enabledCount++;
				}
			}
		}
		return enabledCount;
	}

	// Redirects the free-lesson placement from the selected-lesson reward to the temporary global access pass.
	public static void grantTemporaryAccess(Map placementRewards, Map rewards) {
		// Acts only on an exact match: {lessons_open_free_lesson: lessons_open_selected_lesson}
		// becomes {lessons_open_free_lesson: temporary_global_access_pass}, and any other mapping
		// is left alone.
		if (!"lessons_open_selected_lesson".equals(placementRewards.get("lessons_open_free_lesson"))) {
			return;
		}
		placementRewards.put("lessons_open_free_lesson", "temporary_global_access_pass");
		// An access-pass reward already parsed from the server is kept as is, with its own enabled
		// flag and duration.
		if (rewards.containsKey("temporary_global_access_pass")) {
			return;
		}
		RewardEntry legacy = (RewardEntry) rewards.get("lessons_open_selected_lesson");
		// The new pass inherits enabled from the selected-lesson reward, so if that reward is
		// disabled or absent, getRewardFor on the free-lesson placement returns null.
		boolean enabled = legacy != null && legacy.isEnabled();
		rewards.put("temporary_global_access_pass", new RewardEntry("temporary_global_access_pass", enabled, "temporary_global_access_pass", 600));
	}

	/**
	 * Assumes min is not greater than max; with 0 and 100, a value of 42 comes back unchanged.
	 */
	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}
}
