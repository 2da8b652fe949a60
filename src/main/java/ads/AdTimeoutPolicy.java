/*
 * Immutable settings for ad loading timeouts: whether a timeout applies, whether fallback is
 * allowed, and its length in milliseconds.
 */
package ads;

public class AdTimeoutPolicy {
  public final boolean enabled;
  public final boolean allowFallback;
  public final int timeoutMs;

  public AdTimeoutPolicy(boolean enabled, boolean allowFallback, int timeoutMs) {
    this.enabled = enabled;
    this.allowFallback = allowFallback;
    this.timeoutMs =
        timeoutMs <= 0 ? 10000 : timeoutMs;
  }

  public static AdTimeoutPolicy createDefault() {
    return new AdTimeoutPolicy(
        true,
        true,
        10000);
  }

  public static AdTimeoutPolicy createDisabled() {
    // The disabled policy still reports fallback as allowed.
    return new AdTimeoutPolicy(
        false,
        true,
        10000);
  }

  public int getTimeoutMs() {
    return timeoutMs;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean allowsFallback() {
    return allowFallback;
  }
}
