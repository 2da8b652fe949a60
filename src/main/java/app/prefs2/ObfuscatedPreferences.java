/*
 * Wraps SharedPreferences so that string values pass through a ValueCipher, keyed by the
 * preference key, on write and on read. Writes share one lazily created editor that stays open
 * across putString calls until commit writes them and drops it. Reads return the default when the
 * key is absent or the stored value fails the cipher.
 */
package app.prefs2;

import android.content.SharedPreferences;
import android.util.Log;

import com.dorrevio.android.jasensei.models.purchases.googleinapp4.datastorage.ValidationException;

public class ObfuscatedPreferences {

    public final SharedPreferences prefs;
    public final ValueCipher cipher;
    public SharedPreferences.Editor editor;


    public ObfuscatedPreferences(SharedPreferences prefs, ValueCipher cipher) {
        this.prefs = prefs;
        this.cipher = cipher;
        this.editor = null;
    }

    public void commit() {
        if (editor != null) {
            editor.commit();
            editor = null;
        }
    }

    /**
     * Reads go straight to prefs, so values put but not yet committed are not seen.
     */
    public String getString(String key, String defValue) {
        final String v = prefs.getString(key, null);
        if (v != null) {
            try {
                return cipher.unobfuscate(v, key);
            } catch (ValidationException e) {
                logReadError(key, e);
            } catch (RuntimeException e) {
                logReadError(key, e);
            }
        }
        return defValue;
    }

    /**
     * Logging failures are swallowed so a failed read still falls through to the default value.
     */
    public final void logReadError(String key, Throwable e) {
        try {
            Log.w("PreferenceObfuscator", "Unable to read obfuscated preference: " + key, e);
        } catch (RuntimeException re) {
            // failures while logging are ignored
        }
    }

    public void putString(String key, String value) {
        if (editor == null) {
            editor = prefs.edit();
        }
        final String v = cipher.obfuscate(value, key);
        editor.putString(key, v);
    }

}
