package app.platform;

/**
 * Gives the tag of the registered name/version entries.
 */
public interface LocaleSource {
    String getTag();
}
