/*
 * Keeps the hands-free settings for two directions in public static fields, so all callers in the
 * process share one copy. Each direction has an active-step count, eight audio values and eight
 * pause values. The getters reach these through zero-based step indexes 0 to 7, with direction 0
 * selecting the japeng fields and any other value the engjap fields. load copies stored
 * preferences into the fields and save writes them back under the same keys. resetDefaults and the
 * setters change only the fields, so save must follow them for a change to persist.
 */
package app.handfree;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.AppPreferences;

// static holder for the phrases module's handfree settings
public abstract class HandfreeSettings {
    /**
     * The getters and setters below take direction as a parameter instead of reading this field.
     * Neither load nor save reads or writes it, so it starts at 0 in each new process until
     * setDirection is called.
     */
    public static int direction = 0; // 0 = japeng, 1 = engjap
    /**
     * Both counts start at 3, and load falls back to 3 when no value is stored.
     */
    public static int japengActiveSteps = 3;
    public static int engjapActiveSteps = 3;
    /**
     * Each japeng audio initializer is repeated as the fallback in load and as the value set in
     * resetDefaults. All three places must stay equal, or a fresh process, a first load and a
     * reset would disagree.
     */
    public static long japengAudio1 = 0;
    public static long japengAudio2 = 1;
    public static long japengAudio3 = 4;
    public static long japengAudio4 = 4;
    public static long japengAudio5 = 2;
    public static long japengAudio6 = 3;
    public static long japengAudio7 = 6;
    public static long japengAudio8 = 0;
    /**
     * The engjap audio defaults follow the same three-place rule.
     */
    public static long engjapAudio1 = 4;
    public static long engjapAudio2 = 4;
    public static long engjapAudio3 = 0;
    public static long engjapAudio4 = 1;
    public static long engjapAudio5 = 6;
    public static long engjapAudio6 = 2;
    public static long engjapAudio7 = 3;
    public static long engjapAudio8 = 0;
    // pause durations per step
    public static long japengPause1 = 1000;
    /**
     * The same three-place rule holds for every pause default, in both directions.
     */
    public static long japengPause2 = 4000;
    public static long japengPause3 = 1000;
    public static long japengPause4 = 1000;
    public static long japengPause5 = 2000;
    public static long japengPause6 = 3000;
    public static long japengPause7 = 1000;
    public static long japengPause8 = 1000;
    public static long engjapPause1 = 1000;
    public static long engjapPause2 = 4000;
    public static long engjapPause3 = 1000;
    public static long engjapPause4 = 2000;
    public static long engjapPause5 = 2000;
    public static long engjapPause6 = 2000;
    public static long engjapPause7 = 2000;
    public static long engjapPause8 = 1000;

    // get methods
    public static long getAudio(int number, int direction) {
        // Maps a zero-based index to the numbered field, so number 0 returns japengAudio1 and 7
        // returns japengAudio8. Example: getAudio(2, 0) returns japengAudio3, which is 4 by
        // default, while getAudio(2, 1) returns engjapAudio3, which is 0.
        if (direction == 0) {
            switch (number) {
                case 0:
                    return japengAudio1;
                case 1:
                    return japengAudio2;
                case 2:
                    return japengAudio3;
                case 3:
                    return japengAudio4;
                case 4:
                    return japengAudio5;
                case 5:
                    return japengAudio6;
                case 6:
                    return japengAudio7;
                case 7:
                    return japengAudio8;
                default:
                    // A negative index or one past 7 returns 0 instead of throwing, which matches
                    // a stored 0.
                    return 0;
            }
        } else {
            // This branch is taken for direction 1 and also for any other non-zero value.
            switch (number) {
                case 0:
                    return engjapAudio1;
                case 1:
                    return engjapAudio2;
                case 2:
                    return engjapAudio3;
                case 3:
                    return engjapAudio4;
                case 4:
                    return engjapAudio5;
                case 5:
                    return engjapAudio6;
                case 6:
                    return engjapAudio7;
                case 7:
                    return engjapAudio8;
                default:
                    return 0;
            }
        }
    }

    /**
     * Returns the shared field, which the other getters do not consult.
     */
    public static int getDirection() {
        return direction;
    }

    /**
     * Any non-zero direction returns the engjap count.
     */
    public static int getActiveSteps(int direction) {
        if (direction == 0) {
            return japengActiveSteps;
        } else {
            return engjapActiveSteps;
        }
    }

    /**
     * Uses the same index mapping as getAudio, over the pause fields. getPause(1, 0) returns
     * japengPause2, 4000 by default, and getPause(3, 1) returns engjapPause4, 2000 by default.
     * Out-of-range indexes give 0.
     */
    public static long getPause(int number, int direction) {
        if (direction == 0) {
            switch (number) {
                case 0:
                    return japengPause1;
                case 1:
                    return japengPause2;
                case 2:
                    return japengPause3;
                case 3:
                    return japengPause4;
                case 4:
                    return japengPause5;
                case 5:
                    return japengPause6;
                case 6:
                    return japengPause7;
                case 7:
                    return japengPause8;
                default:
                    return 0;
            }
        } else {
            switch (number) {
                case 0:
                    return engjapPause1;
                case 1:
                    return engjapPause2;
                case 2:
                    return engjapPause3;
                case 3:
                    return engjapPause4;
                case 4:
                    return engjapPause5;
                case 5:
                    return engjapPause6;
                case 6:
                    return engjapPause7;
                case 7:
                    return engjapPause8;
                default:
                    return 0;
            }
        }
    }

    // load saved settings from the module preferences
    public static void load(Context context) {
        // get module preferences
        String modulePreferencesName = "dorbeno_module_prefs";
        // load and save pass the same store name, so they read and write the same preferences.
        SharedPreferences preferences = AppPreferences.getPreferences(context, modulePreferencesName);
        // set handfree settings
        japengActiveSteps = preferences.getInt("dorbeno_flashcards_handfree_settings_japeng_number_active_steps", 3);
        engjapActiveSteps = preferences.getInt("dorbeno_flashcards_handfree_settings_engjap_number_active_steps", 3);
        // The key suffixes 1 to 8 follow the field numbers, not the zero-based indexes that
        // getAudio takes.
        japengAudio1 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_audio_1", 0);
        japengAudio2 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_audio_2", 1);
        japengAudio3 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_audio_3", 4);
        japengAudio4 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_audio_4", 4);
        japengAudio5 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_audio_5", 2);
        japengAudio6 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_audio_6", 3);
        japengAudio7 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_audio_7", 6);
        japengAudio8 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_audio_8", 0);
        engjapAudio1 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_audio_1", 4);
        engjapAudio2 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_audio_2", 4);
        engjapAudio3 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_audio_3", 0);
        engjapAudio4 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_audio_4", 1);
        engjapAudio5 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_audio_5", 6);
        engjapAudio6 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_audio_6", 2);
        engjapAudio7 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_audio_7", 3);
        engjapAudio8 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_audio_8", 0);
        // The pause keys use the same 1 to 8 numbering.
        japengPause1 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_pause_1", 1000);
        japengPause2 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_pause_2", 4000);
        japengPause3 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_pause_3", 1000);
        japengPause4 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_pause_4", 1000);
        japengPause5 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_pause_5", 2000);
        japengPause6 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_pause_6", 3000);
        japengPause7 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_pause_7", 1000);
        japengPause8 = preferences.getLong("dorbeno_flashcards_handfree_settings_japeng_pause_8", 1000);
        engjapPause1 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_pause_1", 1000);
        engjapPause2 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_pause_2", 4000);
        engjapPause3 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_pause_3", 1000);
        engjapPause4 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_pause_4", 2000);
        engjapPause5 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_pause_5", 2000);
        engjapPause6 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_pause_6", 2000);
        engjapPause7 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_pause_7", 2000);
        engjapPause8 = preferences.getLong("dorbeno_flashcards_handfree_settings_engjap_pause_8", 1000);
    }

    /**
     * Restores only the given direction's fields to their initial values: 0 resets japeng, 1
     * resets engjap, and any other value changes nothing. The getters, by contrast, treat every
     * non-zero value as engjap. Nothing is stored here, so a later load brings the saved values
     * back unless save runs first.
     */
    public static void resetDefaults(int direction) {
        if (direction == 0) {
            japengActiveSteps = 3;
            japengAudio1 = 0;
            japengAudio2 = 1;
            japengAudio3 = 4;
            japengAudio4 = 4;
            japengAudio5 = 2;
            japengAudio6 = 3;
            japengAudio7 = 6;
            japengAudio8 = 0;
            japengPause1 = 1000;
            japengPause2 = 4000;
            japengPause3 = 1000;
            japengPause4 = 1000;
            japengPause5 = 2000;
            japengPause6 = 3000;
            japengPause7 = 1000;
            japengPause8 = 1000;
        } else if (direction == 1) {
            engjapActiveSteps = 3;
            engjapAudio1 = 4;
            engjapAudio2 = 4;
            engjapAudio3 = 0;
            engjapAudio4 = 1;
            engjapAudio5 = 6;
            engjapAudio6 = 2;
            engjapAudio7 = 3;
            engjapAudio8 = 0;
            engjapPause1 = 1000;
            engjapPause2 = 4000;
            engjapPause3 = 1000;
            engjapPause4 = 2000;
            engjapPause5 = 2000;
            engjapPause6 = 2000;
            engjapPause7 = 2000;
            engjapPause8 = 1000;
        }
    }

    // save settings to the module preferences
    public static void save(Context context) {
        // get module preferences
        String modulePreferencesName = "dorbeno_module_prefs";
        SharedPreferences preferences = AppPreferences.getPreferences(context, modulePreferencesName);
        // Every put below goes into this one editor and is committed together by the single apply
        // at the end.
        SharedPreferences.Editor editor = preferences.edit();
        // save handfree settings
        editor.putInt("dorbeno_flashcards_handfree_settings_japeng_number_active_steps", japengActiveSteps);
        editor.putInt("dorbeno_flashcards_handfree_settings_engjap_number_active_steps", engjapActiveSteps);
        // From here on each value uses putLong, matching the getLong reads in load.
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_audio_1", japengAudio1);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_audio_2", japengAudio2);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_audio_3", japengAudio3);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_audio_4", japengAudio4);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_audio_5", japengAudio5);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_audio_6", japengAudio6);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_audio_7", japengAudio7);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_audio_8", japengAudio8);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_audio_1", engjapAudio1);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_audio_2", engjapAudio2);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_audio_3", engjapAudio3);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_audio_4", engjapAudio4);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_audio_5", engjapAudio5);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_audio_6", engjapAudio6);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_audio_7", engjapAudio7);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_audio_8", engjapAudio8);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_pause_1", japengPause1);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_pause_2", japengPause2);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_pause_3", japengPause3);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_pause_4", japengPause4);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_pause_5", japengPause5);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_pause_6", japengPause6);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_pause_7", japengPause7);
        editor.putLong("dorbeno_flashcards_handfree_settings_japeng_pause_8", japengPause8);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_pause_1", engjapPause1);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_pause_2", engjapPause2);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_pause_3", engjapPause3);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_pause_4", engjapPause4);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_pause_5", engjapPause5);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_pause_6", engjapPause6);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_pause_7", engjapPause7);
        editor.putLong("dorbeno_flashcards_handfree_settings_engjap_pause_8", engjapPause8);
        // apply updates the in-memory preferences at once and writes to disk in the background
        // without reporting failure, so a load straight after save already sees the new values.
        editor.apply();
    }

    // set methods
    public static void setDirection(int newDirection) {
        // This changes only the shared field; save does not include direction.
        direction = newDirection;
    }

    /**
     * Like the getters, direction 0 sets the japeng count and any other value the engjap count.
     * The change stays in memory until save runs.
     */
    public static void setActiveSteps(int newActiveSteps, int direction) {
        if (direction == 0) {
            japengActiveSteps = newActiveSteps;
        } else {
            engjapActiveSteps = newActiveSteps;
        }
    }

}
