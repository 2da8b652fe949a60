/*
 * Reads and writes app settings kept in the private SharedPreferences file "application_prefs":
 * the language code and its button label, audio cache limits, an SRS early window, per-migration
 * done flags and a one-time furigana default. Most methods open the file through getPreferences,
 * which yields null for a null context. The getters then return a fixed fallback, and numeric
 * values are clamped before they are returned.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevio.android.jasensei.R;

import java.util.Locale;

public abstract class AppPreferences {

    /**
     * Returns null rather than throwing when context is null.
     */
    public static SharedPreferences getPreferences(Context context, String prefs) {
        SharedPreferences sharedPref = null;
        if (null != context) {
            sharedPref = context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
        }
        return sharedPref;
    }


    public static String getLanguage(Context context) {
        // The empty string comes back only when no preferences can be opened; an opened file with
        // no stored value gives "en".
        String language = "";
        SharedPreferences sharedPref = AppPreferences.getPreferences(context, "application_prefs");
        if (null != sharedPref) {
            language = sharedPref.getString("language_selected", "en");
        }
        return language;
    }

    public static String getLanguageButtonLabel(Context context) {
        String label = "";
        if (null != context) {
            // The default branch handles any stored code not listed below, and also the empty
            // string.
            switch (getLanguage(context)) {
                case "fr":
                    label = context.getString(R.string.main_language_french_button);
                    break;
                case "en":
                    label = context.getString(R.string.main_language_english_button);
                    break;
                case "es":
                    label = context.getString(R.string.main_language_spanish_button);
                    break;
                case "it":
                    label = context.getString(R.string.main_language_italiano_button);
                    break;
                case "de":
                    label = context.getString(R.string.main_language_german_button);
                    break;
                case "ru":
                    label = context.getString(R.string.main_language_russian_button);
                    break;
                // Both Portuguese codes share one label, cut at the first run of whitespace, so a
                // label "A B" gives "A". A label with no whitespace is kept whole.
                case "pt":
                case "pt_BR":
                    // Keep only the first word of the label
                    label = context.getString(R.string.main_language_portuguese_brasil_button).split("\\s+")[0];
                    break;
                default:
                    label = context.getString(R.string.main_language_english_button);
                    break;
            }
        }
        return label;
    }

    public static boolean setLanguage(Context context, Locale locale, String language) {
        SharedPreferences sharedPref = getPreferences(context, "application_prefs");
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("language_selected", language);
        // commit writes synchronously, and its success flag is returned to the caller.
        return editor.commit();
    }

    public static long getVocabularyAudioCacheMaxBytes(Context context) {
        SharedPreferences prefs = getPreferences(context, "application_prefs");
        if (null == prefs) {
            // 10485760 is 10 × 1048576.
            return 10485760L;
        }
        long value = prefs.getLong(
                "vocabulary_audio_cache_max_size_bytes",
                10485760L
        );
        // Raises values below 1048576 up to it: 500000 becomes 1048576, while 20000000 passes
        // unchanged. There is no upper limit.
        return Math.max(1048576L, value);
    }

    public static long getPhraseAudioCacheMaxBytes(Context context) {
        SharedPreferences prefs = getPreferences(context, "application_prefs");
        if (null == prefs) {
            // 15728640 is 15 × 1048576, and the same floor of 1048576 applies below.
            return 15728640L;
        }
        long value = prefs.getLong(
                "phrase_audio_cache_max_size_bytes",
                15728640L
        );
        return Math.max(1048576L, value);
    }

    public static long getSrsEarlyWindowMs(Context context) {
        SharedPreferences prefs = getPreferences(context, "application_prefs");
        if (null == prefs) {
            return 10800000L;
        }
        long value = prefs.getLong(
                "srs_early_window_ms",
                10800000L
        );
        // Clamps to 0..14400000: -5 becomes 0, 20000000 becomes 14400000, and the default 10800000
        // passes through unchanged.
        return Math.max(0L, Math.min(14400000L, value));
    }

    public static String migrationDoneKey(String migrationId) {
        // A null id maps to an empty suffix, so null and "" share one flag.
        String id = null != migrationId ? migrationId : "";
        return "srs_next_due_migration_done_" + id;
    }

    public static boolean isMigrationDone(Context context, String migrationId) {
        SharedPreferences prefs = getPreferences(context, "application_prefs");
        if (null == prefs) {
            return false;
        }
        return prefs.getBoolean(migrationDoneKey(migrationId), false);
    }

    public static void setMigrationDone(Context context, String migrationId, boolean done) {
        SharedPreferences prefs = getPreferences(context, "application_prefs");
        if (null == prefs) {
            return;
        }
        // apply writes asynchronously. Passing false marks the migration as not done again.
        prefs.edit().putBoolean(migrationDoneKey(migrationId), done).apply();
    }

    public static void migrateFuriganaDefault(SharedPreferences prefs) {
        if (null == prefs) {
            return;
        }
        final String doneKey = "reading_display_furigana_default_off_migrated";
        // Once the flag is set, later calls return here and never touch reading_display_furigana
        // again. Both booleans go in one edit so they are saved together.
        if (prefs.getBoolean(doneKey, false)) {
            return;
        }
        prefs.edit()
                .putBoolean("reading_display_furigana", false)
                .putBoolean(doneKey, true)
                .apply();
    }
}
