/*
 * Holds the counter quiz settings in static fields that the whole process shares, and moves them
 * to and from one named preferences store. load clears the selected id list and rebuilds it from a
 * pipe-separated string, then passes the two int settings through their setters. save writes the
 * same four keys back. The setters map any value they do not recognise to the default, so a stored
 * value that is unknown or corrupt can never leave a mode outside the two known constants. The
 * fields hold their defaults until load runs, so callers should call load before reading them.
 */
package app.counters4;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import app.prefs.AppPreferences;

public abstract class CounterQuizPrefs {
    private static final int ANSWER_MODE_TYPING = 0;
    private static final int ANSWER_MODE_MULTIPLE_CHOICE = 1;

    private static final int QUESTION_SELECTION_LINEAR = 1;
    private static final int QUESTION_SELECTION_DECK = 2;

    /**
     * Holds Long ids with no duplicates when filled by load or setSelectedCounterIds, in the order
     * they were first seen.
     */
    public static ArrayList selectedCounterIds = new ArrayList();
    public static int answerMode = ANSWER_MODE_TYPING;
    public static int questionSelection = QUESTION_SELECTION_LINEAR;
    public static boolean questionCommentShown = false;

    // Function to load counter quiz settings
    public static void load(Context context) {
        // Clearing first makes load replace the current selection rather than merge into it.
        selectedCounterIds.clear();

        SharedPreferences prefs = AppPreferences.getPreferences(context, "counters_module_prefs");
        String ids = prefs.getString("counters_quiz_find_counter_selected_counter_ids", "");
        if (ids.length() > 0) {
            // Example: the stored string "3|7|3|x" gives [3, 7]. The second 3 is skipped by the
            // contains check, and "x" throws NumberFormatException, which is swallowed, so that
            // entry is dropped.
            String[] split = ids.split("\\|");
            for (String s : split) {
                try {
                    long id = Long.parseLong(s);
                    if (!selectedCounterIds.contains(id)) {
                        selectedCounterIds.add(id);
                    }
                } catch (NumberFormatException ignored) {}
            }
        }

        // Any stored value other than the multiple-choice constant (1) falls back to typing inside
        // setAnswerMode.
        setAnswerMode(prefs.getInt("counters_quiz_find_counter_answer_mode", ANSWER_MODE_TYPING));
        questionCommentShown = prefs.getBoolean("counters_quiz_find_counter_question_comment_shown", false);
        setQuestionSelection(prefs.getInt("counters_quiz_find_counter_question_selection", QUESTION_SELECTION_LINEAR));
    }

    // Function to save counter quiz settings
    public static void save(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "counters_module_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        // TextUtils.join writes each id with toString, so [3, 7] becomes "3|7", which is the
        // format that load splits on "|".
        editor.putString("counters_quiz_find_counter_selected_counter_ids", TextUtils.join("|", selectedCounterIds));
        editor.putInt("counters_quiz_find_counter_answer_mode", answerMode);
        editor.putBoolean("counters_quiz_find_counter_question_comment_shown", questionCommentShown);
        editor.putInt("counters_quiz_find_counter_question_selection", questionSelection);
        // apply commits the change in memory at once and writes it to disk in the background,
        // without reporting success or failure.
        editor.apply();
    }

    // Function to set answer mode
    public static void setAnswerMode(int mode) {
        // Only 1 selects multiple choice; every other value, such as 0, 5 or -1, becomes typing.
        switch (mode) {
            case ANSWER_MODE_MULTIPLE_CHOICE:
                answerMode = ANSWER_MODE_MULTIPLE_CHOICE;
                break;
            default:
                answerMode = ANSWER_MODE_TYPING;
                break;
        }
    }

    // Function to set content of selected counters (null entries are skipped)
    public static void setSelectedCounterIds(ArrayList list) {
        // The list must not be null. Each element is cast to Long, so an element of any other
        // type, an Integer for example, throws ClassCastException.
        selectedCounterIds.clear();
        for (Object obj : list) {
            Long counterId = (Long) obj;
            if (counterId != null && !selectedCounterIds.contains(counterId)) {
                selectedCounterIds.add(counterId);
            }
        }
    }

    // Function to set question selection
    public static void setQuestionSelection(int selection) {
        // Only 2 selects deck; every other value, including 0, becomes linear (1).
        switch (selection) {
            case QUESTION_SELECTION_DECK:
                questionSelection = QUESTION_SELECTION_DECK;
                break;
            default:
                questionSelection = QUESTION_SELECTION_LINEAR;
                break;
        }
    }
}
