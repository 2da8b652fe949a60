package app.prefs2;

import com.dorrevio.android.jasensei.models.purchases.googleinapp4.datastorage.ValidationException;

public interface ValueCipher {

    /**
     * @param original preference value
     * @param key      preference key
     * @return obfuscated value
     */
    String obfuscate(String original, String key);

    /**
     * @param obfuscated obfuscated preference (previously encoded using {@link #obfuscate(String, String)})
     * @param key        preference key (the one that was passed to {@link #obfuscate(String, String)})
     * @return original value
     * @throws ValidationException when the obfuscated value cannot be validated
     */
    String unobfuscate(String obfuscated, String key)
            throws ValidationException;

}
