/*
 * Normalizes preload mode strings: trimmed, lower-cased values equal to preload_when_probable keep
 * that mode, and anything else, including null, becomes none.
 */
package ads;

import java.util.Locale;

public abstract class PreloadModes {

  public static boolean isPreloadWhenProbable(String mode) {
    return "preload_when_probable".equals(normalizePreloadMode(mode));
  }

  public static String normalizePreloadMode(String mode) {
    if (mode == null) {
      return "none";
    }
    String normalized = mode.trim().toLowerCase(Locale.US);
    return "preload_when_probable".equals(normalized) ? "preload_when_probable" : "none";
  }
}
