package app.platform;

import app.runtime.VersionInfo;

/**
 * Returns the runtime version string, or null when the class is not available.
 */
public abstract class VersionProbe {

    public static String getVersion() {
        try {
            return VersionInfo.VERSION.toString();
        } catch (NoClassDefFoundError ignored) {
            return null;
        }
    }
}
