/*
 * Static settings for a hands-free flashcard sequence, kept separately for two directions. Each
 * direction has an active step count and eight steps, and each step has an audio value and a pause
 * value. The field initializers, resetDefaults and the loadSettings fallbacks all hold the same
 * numbers. loadSettings copies stored values into the fields and saveSettings writes them back
 * under the same keys in one preferences file. Callers read and change the fields between those
 * two calls. The getters count steps from 0, while the field and key names count from 1.
 */
package app.vocabulary3;

import android.content.Context;
import android.content.SharedPreferences;

import app.prefs.AppPreferences;

// Direction 0 is Japanese to English, any other value English to Japanese.
public abstract class VocabularyPrefs {
    
    /**
     * Index shared by every caller of this class; it is not among the saved settings, so a fresh
     * process starts it at 0.
     */
    public static int currentIndex = 0;
    /**
     * Number of steps in use for each direction; setActiveSteps stores any int without checking it
     * against the eight slots.
     */
    public static int japengactiveSteps = 6;
    public static int engjapactiveSteps = 6;
    
    /**
     * Audio values for direction 0; getAudioValue maps step 0 to japengAudio1, step 1 to
     * japengAudio2, and so on.
     */
    public static long japengAudio1 = 0L;
    public static long japengAudio2 = 1L;
    public static long japengAudio3 = 4L;
    public static long japengAudio4 = 4L;
    public static long japengAudio5 = 2L;
    public static long japengAudio6 = 3L;
    public static long japengAudio7 = 6L;
    public static long japengAudio8 = 0L;
    
    /**
     * The same eight audio slots for the other direction, with a different default order.
     */
    public static long engjapAudio1 = 4L;
    public static long engjapAudio2 = 4L;
    public static long engjapAudio3 = 0L;
    public static long engjapAudio4 = 1L;
    public static long engjapAudio5 = 6L;
    public static long engjapAudio6 = 2L;
    public static long engjapAudio7 = 3L;
    public static long engjapAudio8 = 0L;
    
    /**
     * Pause values for direction 0; for example step index 1 defaults to 4000 and step index 5 to
     * 3000.
     */
    public static long japengPause1 = 1000L;
    public static long japengPause2 = 4000L;
    public static long japengPause3 = 1000L;
    public static long japengPause4 = 1000L;
    public static long japengPause5 = 2000L;
    public static long japengPause6 = 3000L;
    public static long japengPause7 = 1000L;
    public static long japengPause8 = 1000L;
    
    /**
     * Pause slots for the other direction, which differ from direction 0 from the fourth slot
     * onward.
     */
    public static long engjapPause1 = 1000L;
    public static long engjapPause2 = 4000L;
    public static long engjapPause3 = 1000L;
    public static long engjapPause4 = 2000L;
    public static long engjapPause5 = 2000L;
    public static long engjapPause6 = 2000L;
    public static long engjapPause7 = 2000L;
    public static long engjapPause8 = 1000L;

    
    
    /**
     * Restores one direction's step count, audio values and pause values to their defaults,
     * leaving the other direction and currentIndex alone. Only 0 and 1 are matched, so any other
     * value changes nothing, although the getters treat such values as the second direction.
     * Nothing is stored until saveSettings runs.
     */
    public static void resetDefaults(int direction) {
        if (direction == 0)
        {
            japengactiveSteps = 6;
            
            japengAudio1 = 0L;
            japengAudio2 = 1L;
            japengAudio3 = 4L;
            japengAudio4 = 4L;
            japengAudio5 = 2L;
            japengAudio6 = 3L;
            japengAudio7 = 6L;
            japengAudio8 = 0L;
            
            japengPause1 = 1000L;
            japengPause2 = 4000L;
            japengPause3 = 1000L;
            japengPause4 = 1000L;
            japengPause5 = 2000L;
            japengPause6 = 3000L;
            japengPause7 = 1000L;
            japengPause8 = 1000L;
        }
        else if (direction == 1)
        {
            engjapactiveSteps = 6;
            
            engjapAudio1 = 4L;
            engjapAudio2 = 4L;
            engjapAudio3 = 0L;
            engjapAudio4 = 1L;
            engjapAudio5 = 6L;
            engjapAudio6 = 2L;
            engjapAudio7 = 3L;
            engjapAudio8 = 0L;
            
            engjapPause1 = 1000L;
            engjapPause2 = 4000L;
            engjapPause3 = 1000L;
            engjapPause4 = 2000L;
            engjapPause5 = 2000L;
            engjapPause6 = 2000L;
            engjapPause7 = 2000L;
            engjapPause8 = 1000L;
        }
    }
    
    /**
     * Maps a zero-based step to its field. With direction 0, step 2 returns japengAudio3, which is
     * 4 by default. Steps outside 0 to 7, such as -1 or 8, return 0 rather than failing, and any
     * direction other than 0 reads the second set.
     */
    public static long getAudioValue(int stepNum, int direction) {
        if (direction == 0)
        {
            switch (stepNum)
            {
                case 0: return japengAudio1;
                case 1: return japengAudio2;                
                case 2: return japengAudio3;
                case 3: return japengAudio4;
                case 4: return japengAudio5;
                case 5: return japengAudio6;
                case 6: return japengAudio7;
                case 7: return japengAudio8;
                default: return 0L;                
            }
        }
        else
        {
            switch (stepNum)
            {
                case 0: return engjapAudio1;
                case 1: return engjapAudio2;                
                case 2: return engjapAudio3;
                case 3: return engjapAudio4;
                case 4: return engjapAudio5;
                case 5: return engjapAudio6;
                case 6: return engjapAudio7;
                case 7: return engjapAudio8;
                default: return 0L;
            }
        }
    }
    
    /**
     * Uses the same mapping as getAudioValue for pauses. Direction 1 with step 3 returns
     * engjapPause4, which is 2000 by default, and out-of-range steps give 0.
     */
    public static long getPauseValue(int stepNum, int direction) {
        if (direction == 0)
        {
            switch (stepNum)
            {
                case 0: return japengPause1;
                case 1: return japengPause2;                
                case 2: return japengPause3;
                case 3: return japengPause4;
                case 4: return japengPause5;
                case 5: return japengPause6;
                case 6: return japengPause7;
                case 7: return japengPause8;
                default: return 0L;              
            }
        }
        else
        {
            switch (stepNum)
            {
                case 0: return engjapPause1;
                case 1: return engjapPause2;                
                case 2: return engjapPause3;
                case 3: return engjapPause4;
                case 4: return engjapPause5;
                case 5: return engjapPause6;
                case 6: return engjapPause7;
                case 7: return engjapPause8;
                default: return 0L;
            }
        }
    }
    
    /**
     * Stores the count unchanged; only direction 0 selects the first set, and any other value
     * writes the second.
     */
    public static void setActiveSteps(int activeSteps, int direction) {
        if (direction == 0)
        {
            japengactiveSteps = activeSteps;
        }
        else
        {
            engjapactiveSteps = activeSteps;
        }
    }
    
    public static int getActiveSteps(int direction) {
        if (direction == 0)
        {
            return japengactiveSteps;
        }
        else
        {
            return engjapactiveSteps;
        }
    }
    
    /**
     * Plain static setter; the value is shared by every caller and is not validated.
     */
    public static void setCurrentIndex(int currentIndex) 
    {
        VocabularyPrefs.currentIndex = currentIndex;
    }
    
    public static int getCurrentIndex() 
    {
        return VocabularyPrefs.currentIndex;
    }
    
    /**
     * Reads every step setting from the vocabulary_module_prefs file through AppPreferences,
     * falling back per key to the default values, so a first run yields the initial numbers.
     * currentIndex is not read. Keys must match those in saveSettings exactly, or values silently
     * revert to defaults.
     */
    public static void loadSettings(Context context) {
        
        SharedPreferences prefs = AppPreferences.getPreferences(context, "vocabulary_module_prefs");
        
        japengactiveSteps = prefs.getInt("vocabulary_flashcards_handfree_settings_japeng_number_active_steps", 6);
        engjapactiveSteps = prefs.getInt("vocabulary_flashcards_handfree_settings_engjap_number_active_steps", 6);
        
        // Each getLong fallback equals the matching field initializer and the value in
        // resetDefaults, so all three must change together.
        japengAudio1 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_audio_1", 0L);
        japengAudio2 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_audio_2", 1L);
        japengAudio3 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_audio_3", 4L);
        japengAudio4 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_audio_4", 4L);
        japengAudio5 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_audio_5", 2L);
        japengAudio6 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_audio_6", 3L);
        japengAudio7 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_audio_7", 6L);
        japengAudio8 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_audio_8", 0L);
        
        engjapAudio1 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_audio_1", 4L);
        engjapAudio2 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_audio_2", 4L);
        engjapAudio3 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_audio_3", 0L);
        engjapAudio4 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_audio_4", 1L);
        engjapAudio5 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_audio_5", 6L);
        engjapAudio6 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_audio_6", 2L);
        engjapAudio7 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_audio_7", 3L);
        engjapAudio8 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_audio_8", 0L);
        
        japengPause1 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_pause_1", 1000L);
        japengPause2 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_pause_2", 4000L);
        japengPause3 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_pause_3", 1000L);
        japengPause4 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_pause_4", 1000L);
        japengPause5 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_pause_5", 2000L);
        japengPause6 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_pause_6", 3000L);
        japengPause7 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_pause_7", 1000L);
        japengPause8 = prefs.getLong("vocabulary_flashcards_handfree_settings_japeng_pause_8", 1000L);
        
        engjapPause1 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_pause_1", 1000L);
        engjapPause2 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_pause_2", 4000L);
        engjapPause3 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_pause_3", 1000L);
        engjapPause4 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_pause_4", 2000L);
        engjapPause5 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_pause_5", 2000L);
        engjapPause6 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_pause_6", 2000L);
        engjapPause7 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_pause_7", 2000L);
        engjapPause8 = prefs.getLong("vocabulary_flashcards_handfree_settings_engjap_pause_8", 1000L);
    }
    
    /**
     * Writes both directions' step counts, audio values and pause values under the keys that
     * loadSettings reads; currentIndex is not saved.
     */
    public static void saveSettings(Context context) {
        
        SharedPreferences settings = AppPreferences.getPreferences(context, "vocabulary_module_prefs");
        SharedPreferences.Editor editor = settings.edit();
        
        // putInt here pairs with getInt in loadSettings; changing the type on only one side would
        // make the read throw ClassCastException.
        editor.putInt("vocabulary_flashcards_handfree_settings_japeng_number_active_steps", japengactiveSteps);
        editor.putInt("vocabulary_flashcards_handfree_settings_engjap_number_active_steps", engjapactiveSteps);
       
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_audio_1", japengAudio1);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_audio_2", japengAudio2);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_audio_3", japengAudio3);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_audio_4", japengAudio4);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_audio_5", japengAudio5);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_audio_6", japengAudio6);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_audio_7", japengAudio7);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_audio_8", japengAudio8);
        
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_audio_1", engjapAudio1);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_audio_2", engjapAudio2);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_audio_3", engjapAudio3);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_audio_4", engjapAudio4);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_audio_5", engjapAudio5);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_audio_6", engjapAudio6);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_audio_7", engjapAudio7);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_audio_8", engjapAudio8);
        
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_pause_1", japengPause1);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_pause_2", japengPause2);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_pause_3", japengPause3);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_pause_4", japengPause4);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_pause_5", japengPause5);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_pause_6", japengPause6);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_pause_7", japengPause7);
        editor.putLong("vocabulary_flashcards_handfree_settings_japeng_pause_8", japengPause8);
        
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_pause_1", engjapPause1);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_pause_2", engjapPause2);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_pause_3", engjapPause3);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_pause_4", engjapPause4);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_pause_5", engjapPause5);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_pause_6", engjapPause6);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_pause_7", engjapPause7);
        editor.putLong("vocabulary_flashcards_handfree_settings_engjap_pause_8", engjapPause8);
        
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a later loadSettings in the same process sees the new values.
        editor.apply();
    }
}
