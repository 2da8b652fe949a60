package app.platform;

import kotlin.KotlinVersion;

/**
 * Returns the runtime version string, or null when the class is not available.
 */
public abstract class VersionProbe {

    public static String getVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError ignored) {
            return null;
        }
    }
}
