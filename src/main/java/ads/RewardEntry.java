/*
 * Immutable description of one reward: its id, enabled flag, type and duration. The constructor
 * turns null strings into "" and normalizes the duration, so the getters never return null strings
 * and durations stay within 60 to 3600 seconds.
 */
package ads;

public class RewardEntry {
	public final String id;
	public final boolean enabled;
	public final String type;
	public final int durationSeconds;

	public RewardEntry(String id, boolean enabled, String type, int durationSeconds) {
		this.id = orEmpty(id);
		this.enabled = enabled;
		this.type = orEmpty(type);
		this.durationSeconds = normalizeDuration(durationSeconds);
	}

	public String getId() {
		return id;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isTemporaryAccessPass() {
		return "temporary_global_access_pass".equals(type);
	}

	public int getDurationSeconds() {
		return durationSeconds;
	}

	// Non-positive durations default to 600 seconds; others are kept between 60 and 3600.
	public static int normalizeDuration(int durationSeconds) {
		// Examples: 0 or -5 gives 600, 30 gives 60, 900 stays 900, and 7200 gives 3600.
		if (durationSeconds <= 0) {
			return 600;
		}
		return Math.max(60, Math.min(3600, durationSeconds));
	}

	public static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
