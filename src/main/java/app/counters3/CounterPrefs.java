/*
 * Holds the counters quiz settings in static fields shared by the whole process, and moves them to
 * and from one named preferences file. load fills the fields from storage and passes each stored
 * number through its setter, so out-of-range values fall back to defaults. save writes every field
 * back with apply. Because the fields are static, load should run before anything reads them or
 * calls save; otherwise save writes whatever defaults or edits are in memory.
 */
package app.counters3;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import app.prefs.AppPreferences;

/**
 * Gestion centralisée des préférences du module Compteurs.
 * Les compteurs sélectionnés sont stockés comme liste d'IDs long.
 */
public abstract class CounterPrefs {
    /**
     * Holds boxed Long IDs with no repeats. save stores them joined by "|", so [3, 7] becomes
     * "3|7" and an empty list becomes an empty string.
     */
    public static ArrayList selectedCounterIds = new ArrayList();
    public static int answerMode = 1;
    public static int questionSelection = 1;
    public static int audioAssistant = 1;
    public static boolean questionCommentShown;
    public static boolean romajiOnKeys = true;

    public static int getAudioAssistant() {
        return audioAssistant;
    }

    public static void load(Context context) {
        // Cleared first so that calling load twice does not append the stored IDs a second time.
        selectedCounterIds.clear();
        SharedPreferences prefs = AppPreferences.getPreferences(context, "counters_module_prefs");
        String ids = prefs.getString("counters_quiz_count_with_counter_selected_counter_ids", "");
        // The length check skips parsing when nothing was stored. Non-numeric tokens are dropped
        // and repeats are kept once, so "3|x|3|7" loads as [3, 7].
        if (ids.length() > 0) {
            for (String token : ids.split("\\|")) {
                try {
                    long id = Long.parseLong(token);
                    if (!selectedCounterIds.contains(id)) {
                        selectedCounterIds.add(id);
                    }
                } catch (NumberFormatException ignored) {
                    // ID invalide — ignoré
                }
            }
        }
        // The raw value is kept so it can be compared with the normalised one after setAnswerMode.
        int savedMode = prefs.getInt("counters_quiz_count_with_counter_answer_mode", 1);
        setAnswerMode(savedMode);
        setAudioAssistant(prefs.getInt("counters_quiz_count_with_counter_audio_assistant", 1));
        questionCommentShown = prefs.getBoolean("counters_quiz_count_with_counter_question_comment_shown", false);
        setQuestionSelection(prefs.getInt("counters_quiz_count_with_counter_question_selection", 1));
        romajiOnKeys = prefs.getBoolean("counters_quiz_count_with_counter_romaji_on_keys", true);
        // Only a change made by setAnswerMode triggers a rewrite: a stored 5 becomes 1 and is
        // saved back, which also rewrites every other field from its just-loaded value.
        if (savedMode != answerMode) {
            save(context);
        }
    }

    public static void save(Context context) {
        SharedPreferences.Editor editor = AppPreferences.getPreferences(context, "counters_module_prefs").edit();
        editor.putString("counters_quiz_count_with_counter_selected_counter_ids", TextUtils.join("|", selectedCounterIds));
        editor.putInt("counters_quiz_count_with_counter_answer_mode", answerMode);
        editor.putInt("counters_quiz_count_with_counter_audio_assistant", audioAssistant);
        editor.putBoolean("counters_quiz_count_with_counter_question_comment_shown", questionCommentShown);
        editor.putInt("counters_quiz_count_with_counter_question_selection", questionSelection);
        editor.putBoolean("counters_quiz_count_with_counter_romaji_on_keys", romajiOnKeys);
        editor.apply();
    }

    /**
     * Accepts 1 or 2; any other value, such as 0 or 5, becomes 1.
     */
    public static void setAnswerMode(int value) {
        if (value == 1) {
            answerMode = 1;
        } else if (value == 2) {
            answerMode = 2;
        } else {
            answerMode = 1;
        }
    }

    public static void setAudioAssistant(int value) {
        // Any value other than 1, including 2 or -1, is stored as 0.
        audioAssistant = (value == 1) ? 1 : 0;
    }

    /**
     * Replaces the selection with the given Long IDs in their order, skipping null entries and
     * later repeats, so [5, null, 5, 2] gives [5, 2].
     */
    public static void setSelectedCounterIds(ArrayList ids) {
        selectedCounterIds.clear();
        for (Long id : (ArrayList<Long>) ids) {
            if (id != null && !selectedCounterIds.contains(id)) {
                selectedCounterIds.add(id);
            }
        }
    }

    /**
     * Only 2 is kept; every other value becomes 1.
     */
    public static void setQuestionSelection(int value) {
        if (value == 2) {
            questionSelection = 2;
        } else {
            questionSelection = 1;
        }
    }
}
