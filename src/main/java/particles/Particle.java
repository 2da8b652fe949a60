package particles;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import app.database.ParticleUsageDao;

/**
 * One row of the particles table. Everything is read in the constructor, so the cursor may be
 * closed right after.
 */
public class Particle implements Serializable {

    public Long id;
    public String kana;
    public String romaji;
    public String detailEn;
    public String detailFr;
    public String detailTrad;
    public int premium;
    public int favorite;
    /** Usages to highlight, filled by the caller (e.g. the usages met in a phrase). */
    public ArrayList<Integer> usageIds = new ArrayList<>();

    /**
     * Reads the row at the cursor's current position; every column must exist, or
     * getColumnIndexOrThrow throws IllegalArgumentException.
     */
    public Particle(Cursor cursor) {
        id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        kana = cursor.getString(cursor.getColumnIndexOrThrow("kana"));
        romaji = cursor.getString(cursor.getColumnIndexOrThrow("romaji"));
        detailEn = cursor.getString(cursor.getColumnIndexOrThrow("detail_en"));
        detailFr = cursor.getString(cursor.getColumnIndexOrThrow("detail_fr"));
        detailTrad = cursor.getString(cursor.getColumnIndexOrThrow("detail_trad"));
        premium = cursor.getInt(cursor.getColumnIndexOrThrow("premium"));
        favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));
    }

    public Long getId() {
        return id;
    }

    public Long getParticleId() {
        return id;
    }

    public String getKana() {
        return kana;
    }

    public String getRomaji() {
        return romaji;
    }

    /** The romaji name, as the details title shows it. */
    public String getName() {
        return romaji;
    }

    /**
     * "fr" and "en" pick their own text; any other language uses the Trad text, falling back to
     * English when it is empty.
     */
    public String getMeaning(String language) {
        if (language.equals("fr")) {
            return detailFr;
        } else if (language.equals("en")) {
            return detailEn;
        } else if (detailTrad == null || detailTrad.isEmpty()) {
            return detailEn;
        }
        return detailTrad;
    }

    /** The premium level: 1 for the particles of the paid module. */
    public int getLevel() {
        return premium;
    }

    public boolean isFavorite() {
        return favorite == 1;
    }

    public ArrayList<Integer> getUsageIds() {
        return usageIds;
    }

    /**
     * The usages of this particle in their "ordre". The usages cursor is closed here; the
     * particle cursor stays with the caller.
     */
    public ArrayList<ParticleUsage> getUsages(ParticleUsageDao usagesDb, Cursor particleCursor) {
        ArrayList<ParticleUsage> usages = new ArrayList<>();
        Cursor cursor = usagesDb.findByParticleId(id);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    usages.add(new ParticleUsage(cursor));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return usages;
    }
}
