/*
 * Copies one usage row from a database cursor into fields when built, then serves its text for a
 * language, with other languages falling back to English when their own text is null or empty.
 */
package particles;

import android.database.Cursor;

/**
 * One row of particles_usages: an HTML explanation of one use of a particle, with its examples.
 */
public class ParticleUsage {

    public Long id;
    public Long particleId;
    public String usageEn;
    public String usageFr;
    public String usageTrad;
    public int order;

    /**
     * Reads the row at the cursor's current position, and a missing column makes
     * getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public ParticleUsage(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        particleId = cursor.getLong(cursor.getColumnIndexOrThrow("particleId"));
        usageEn = cursor.getString(cursor.getColumnIndexOrThrow("usage_en"));
        usageFr = cursor.getString(cursor.getColumnIndexOrThrow("usage_fr"));
        usageTrad = cursor.getString(cursor.getColumnIndexOrThrow("usage_trad"));
        order = cursor.getInt(cursor.getColumnIndexOrThrow("ordre"));
    }

    public Long getId() {
        return id;
    }

    /**
     * Same language rule as Particle.getMeaning.
     */
    public String getHtml(String language) {
        // A null language throws NullPointerException here.
        if (language.equals("fr")) {
            return usageFr;
        } else if (language.equals("en")) {
            return usageEn;
        } else if (usageTrad == null || usageTrad.isEmpty()) {
            return usageEn;
        }
        return usageTrad;
    }
}
