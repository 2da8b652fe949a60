/*
 * Persists ad state in the shared application_prefs store: the raw remote config with its save
 * time, the assigned profile, a stable rollout bucket, a temporary access expiry and per-day
 * rewarded counts, and reads the install time. Each method returns a neutral default when the
 * context or preferences are null. AdEligibility reads staleness, the bucket and the install time
 * from here.
 */
package ads;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.AppPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdPreferences {

  public RemoteConfig loadConfig(Context context) {
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      return null;
    }
    String raw = prefs.getString("advertisement_config_json", "");
    // No stored config gives null, while stored text that fails to parse gives a fallback config
    // marked config_invalid.
    if (raw == null || raw.trim().length() == 0) {
      return null;
    }
    try {
      return RemoteConfig.parse(new JSONObject(raw));
    } catch (JSONException e) {
      return RemoteConfig.fallback("config_invalid");
    }
  }

  public void saveConfig(Context context, RemoteConfig config) {
    // Only configs that carry their raw JSON are saved, since the raw text is what loadConfig
    // parses back.
    if (context == null || config == null || config.getRawJson() == null || config.getRawJson().length() == 0) {
      return;
    }
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      return;
    }
    prefs.edit()
        .putString("advertisement_config_json", config.getRawJson())
        .putLong(
            "advertisement_config_saved_at_ms",
            System.currentTimeMillis())
        .putString("advertisement_profile_id", resolveProfileId(context, config))
        .apply();
  }

  public boolean isConfigStale(Context context, RemoteConfig config) {
    if (context == null || config == null) {
      return true;
    }
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      return true;
    }
    long savedAtMs =
        prefs.getLong("advertisement_config_saved_at_ms", 0);
    // A config that was never saved counts as stale.
    if (savedAtMs <= 0) {
      return true;
    }
    // The TTL has a floor of 300 seconds: a config TTL of 60 gives 300000 ms, and one of 3600
    // gives 3600000 ms.
    long ttlMs = Math.max(300, config.getTtlSeconds()) * 1000L;
    return System.currentTimeMillis() - savedAtMs > ttlMs;
  }

  public int getRolloutBucket(Context context) {
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      // 100 is above every valid bucket, so with no preferences the check bucket >= percentage
      // denies even at 100 percent.
      return 100;
    }
    int bucket =
        prefs.getInt("advertisement_rollout_bucket", -1);
    // A missing or out-of-range value draws a new bucket from 0 to 99 and stores it, so the device
    // keeps the same bucket across calls.
    if (bucket < 0 || bucket > 99) {
      bucket = new Random().nextInt(100);
      prefs.edit()
          .putInt("advertisement_rollout_bucket", bucket)
          .apply();
    }
    return bucket;
  }

  public String resolveProfileId(Context context, RemoteConfig config) {
    // A missing or blank active profile maps to control_no_ads without writing anything.
    if (config == null || config.getActiveProfile() == null || config.getActiveProfile().trim().length() == 0) {
      return "control_no_ads";
    }
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      return config.getActiveProfile();
    }
    String persisted =
        prefs.getString("advertisement_profile_id", "");
    // Writes only when the active profile differs from the stored one.
    if (persisted != null && persisted.trim().length() > 0 && persisted.equals(config.getActiveProfile())) {
      return persisted;
    }
    prefs.edit()
        .putString("advertisement_profile_id", config.getActiveProfile())
        .apply();
    return config.getActiveProfile();
  }

  public void grantTemporaryAccess(Context context, int durationSeconds) {
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      return;
    }
    int safeDuration = RewardEntry.normalizeDuration(durationSeconds);
    // Seconds are multiplied by 1000L so the product is computed as a long; 600 seconds gives now
    // plus 600000 ms.
    long expiresAt = System.currentTimeMillis() + (safeDuration * 1000L);
    prefs.edit()
        .putLong("advertisement_temporary_global_access_pass_expires_at_ms", expiresAt)
        .apply();
  }

  public boolean hasTemporaryAccess(Context context) {
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      return false;
    }
    long expiresAt =
        prefs.getLong(
            "advertisement_temporary_global_access_pass_expires_at_ms", 0);
    // Access holds only while the expiry is strictly in the future; an unset expiry of 0 means no
    // access.
    return expiresAt > System.currentTimeMillis();
  }

  public boolean isDailyLimitReached(Context context, RemoteConfig config) {
    // A maximum of zero or less means there is no daily limit.
    if (config == null || config.getDailyRewardedMax() <= 0) {
      return false;
    }
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      return false;
    }
    int current = prefs.getInt(dailyCountKey(), 0);
    return current >= config.getDailyRewardedMax();
  }

  public void incrementDailyCount(Context context) {
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      return;
    }
    String key = dailyCountKey();
    int current = prefs.getInt(key, 0);
    // Reads and then writes the per-day key; on a new date a fresh key is read, starting at 0.
    prefs.edit().putInt(key, current + 1).apply();
  }

  public long getInstallTime(Context context) {
    SharedPreferences prefs = getPreferences(context);
    if (prefs == null) {
      return 0;
    }
    return prefs.getLong("application_installation_time", 0);
  }

  public final SharedPreferences getPreferences(Context context) {
    if (context == null) {
      return null;
    }
    return AppPreferences.getPreferences(
        context.getApplicationContext(), "application_prefs");
  }

  public final String dailyCountKey() {
    // The key is suffixed with the current date as yyyyMMdd in the default time zone, with
    // Locale.US keeping ASCII digits, so counts start over when the date changes.
    return "advertisement_daily_rewarded_count_"
        + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
  }
}
