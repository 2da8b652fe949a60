package app.storage2;

import android.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Key/value entries, at most maxEntries of them, each key and value cut to maxEntryLength.
 */
public class BoundedMap {
    public final Map<String, String> entries = new HashMap<>();
    public final int maxEntries;
    public final int maxEntryLength;

    public BoundedMap(int maxEntries, int maxEntryLength) {
        this.maxEntries = maxEntries;
        this.maxEntryLength = maxEntryLength;
    }

    public synchronized Map<String, String> asMap() {
        return Collections.unmodifiableMap(new HashMap<>(entries));
    }

    /**
     * Returns false when nothing changed: the value is already there, or the map is full and the
     * key is new.
     */
    public synchronized boolean setEntry(String key, String value) {
        String k = sanitizeKey(key);
        if (entries.size() >= maxEntries && !entries.containsKey(k)) {
            Log.w("BoundedMap", "Ignored entry for key " + k + ": the limit of " + maxEntries + " entries is reached");
            return false;
        }
        String v = sanitize(value, maxEntryLength);
        if (v == null) {
            v = "";
        }
        if (v.equals(entries.get(k))) {
            return false;
        }
        entries.put(k, v);
        return true;
    }

    public synchronized void setEntries(Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            setEntry(entry.getKey(), entry.getValue());
        }
    }

    public String sanitizeKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("Entry key must not be null.");
        }
        return sanitize(key, maxEntryLength);
    }

    /** Trims the value and cuts it to maxLength; null stays null. */
    public static String sanitize(String value, int maxLength) {
        if (value != null) {
            value = value.trim();
            if (value.length() > maxLength) {
                value = value.substring(0, maxLength);
            }
        }
        return value;
    }
}
