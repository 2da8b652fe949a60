/*
 * Keeps arbitrary values under string names in a raw HashMap; every read and write first rejects a
 * null or blank name with IllegalArgumentException.
 */
package app.model2;

import java.util.HashMap;

public class PropertyBag {
    public final HashMap values = new HashMap();

    public static void requireName(String propertyName) {
        // Blankness is judged after trim, but keys are stored untrimmed, so "a" and " a" are
        // separate entries.
        if (propertyName == null || propertyName.trim().isEmpty()) {
            throw new IllegalArgumentException("propertyName must not be null/blank");
        }
    }

    public Object getProperty(String propertyName) {
        requireName(propertyName);
        return values.get(propertyName);
    }

    public void setProperty(String propertyName, Object value) {
        requireName(propertyName);
        values.put(propertyName, value);
    }
}
