/*
 * Holds the kana quiz settings as process-wide static fields with defaults, plain getters and
 * setters, and storage in the kana_module_prefs file. loadPreferences replaces every field from
 * storage, falling back to the same defaults as the field initializers. sanitizePreferences then
 * forces source, destination, answering mode, skill, difficulty, list and review scope into
 * allowed values and combinations. savePreferences writes all fields back under the same keys.
 * Sanitizing changes only memory, so the stored values stay as they were until savePreferences
 * runs.
 */
package kana.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.ids.FlagUtils;
import app.prefs.AppPreferences;

/**
 * Abstract with only static members, so no instance is made and every reader shares one copy of
 * the settings.
 */
public abstract class KanaPrefs {
    public static int source = 0;
    public static int destination = 1;
    public static long list = 7;
    public static int difficulty = 0;
    public static int answeringMode = 0;
    public static int skillAimed = 0;
    public static int kanaQuizMode = 1;
    public static int repetitiveMode = 0;
    public static int kanaIntensiveReviewScope = 0;
    public static int displayReviewSheet = 1;
    public static int displayPersonalNotes = 1; //Display personal notes
    public static int displayLearnSheet = 0;
    public static int testDrawingReference = 1;
    public static int kanaHideLastMultichoiceChoice = 1; //Hide last choice in multiple choice
    public static int preferNotWellknownItems = 1;
    public static int preferRandomItems = 0;
    public static int recognitionQuizLimitDay = 30, writingQuizLimitDay = 20;//Daily limit of questions for each test
    public static int recognitionNewItems = 5, writingNewItems = 5;

    //Setters
    public static void setSource(int v) {
        source = v;
    }

    public static void setDestination(int v) {
        destination = v;
    }

    public static void setList(long v) {
        list = v;
    }

    public static void setDifficulty(int v) {
        difficulty = v;
    }

    public static void setAnsweringMode(int v) {
        answeringMode = v;
    }

    public static void setSkillAimed(int v) {
        skillAimed = v;
    }

    public static void setKanaQuizMode(int v) {
        kanaQuizMode = v;
    }

    public static void setRepetitiveMode(int v) {
        repetitiveMode = v;
    }

    public static void setKanaIntensiveReviewScope(int v) {
        // The review scope passes through FlagUtils.toBit when it is set, loaded, saved and read,
        // so every path applies the same conversion.
        kanaIntensiveReviewScope = FlagUtils.toBit(v);
    }

    public static void setDisplayReviewSheet(int v) {
        displayReviewSheet = v;
    }

    public static void setDisplayPersonalNotes(int v) {
        displayPersonalNotes = v;
    }

    public static void setDisplayLearnSheet(int v) {
        displayLearnSheet = v;
    }

    public static void setTestDrawingReference(int v) {
        testDrawingReference = v;
    }

    public static void setKanaHideLastMultichoiceChoice(int v) {
        kanaHideLastMultichoiceChoice = v;
    }

    public static void setPreferNotWellknownItems(int v) {
        preferNotWellknownItems = v;
    }

    public static void setPreferRandomItems(int v) {
        preferRandomItems = v;
    }

    public static void setRecognitionQuizLimitDay(int v) {
        recognitionQuizLimitDay = v;
    }

    public static void setWritingQuizLimitDay(int v) {
        writingQuizLimitDay = v;
    }

    public static void setRecognitionNewItems(int v) {
        recognitionNewItems = v;
    }

    public static void setWritingNewItems(int v) {
        writingNewItems = v;
    }

    //Getters
    public static int getSource() {
        return source;
    }

    public static int getDestination() {
        return destination;
    }

    public static long getList() {
        return list;
    }

    public static int getDifficulty() {
        return difficulty;
    }

    public static int getAnsweringMode() {
        return answeringMode;
    }

    public static int getSkillAimed() {
        return skillAimed;
    }

    public static int getKanaQuizMode() {
        return kanaQuizMode;
    }

    public static int getRepetitiveMode() {
        return repetitiveMode;
    }

    public static int getKanaIntensiveReviewScope() {
        return FlagUtils.toBit(kanaIntensiveReviewScope);
    }

    public static int getDisplayReviewSheet() {
        return displayReviewSheet;
    }

    public static int getDisplayPersonalNotes() {
        return displayPersonalNotes;
    }

    public static int getDisplayLearnSheet() {
        return displayLearnSheet;
    }

    public static int getTestDrawingReference() {
        return testDrawingReference;
    }

    public static int getKanaHideLastMultichoiceChoice() {
        return kanaHideLastMultichoiceChoice;
    }

    public static int getPreferNotWellknownItems() {
        return preferNotWellknownItems;
    }

    public static int getPreferRandomItems() {
        return preferRandomItems;
    }

    public static int getRecognitionQuizLimitDay() {
        return recognitionQuizLimitDay;
    }

    public static int getWritingQuizLimitDay() {
        return writingQuizLimitDay;
    }

    public static int getRecognitionNewItems() {
        return recognitionNewItems;
    }

    public static int getWritingNewItems() {
        return writingNewItems;
    }

    /**
     * Shared by loadPreferences and savePreferences; values round-trip only while both use this
     * one file name.
     */
    private static final String preferenceFileName = "kana_module_prefs";

    public static void loadPreferences(Context context) {
        SharedPreferences settings = AppPreferences.getPreferences(context, preferenceFileName);
        source = settings.getInt("source", 0);
        destination = settings.getInt("destination", 1);
        // list is read as a long because savePreferences writes it with putLong; SharedPreferences
        // throws ClassCastException if the stored value under this key has another type.
        list = settings.getLong("list", 7);
        difficulty = settings.getInt("difficulty", 0);
        answeringMode = settings.getInt("answering_mode", 0);
        skillAimed = settings.getInt("skill_aimed", 0);
        kanaQuizMode = settings.getInt("kana_quiz_mode", 1);
        repetitiveMode = settings.getInt("repetitive_mode", 0);
        kanaIntensiveReviewScope = FlagUtils.toBit(settings.getInt("kana_intensive_review_scope", 0));
        displayReviewSheet = settings.getInt("display_review_sheet", 1);
        displayPersonalNotes = settings.getInt("display_personal_notes", 1);
        displayLearnSheet = settings.getInt("display_learn_sheet", 0);
        testDrawingReference = settings.getInt("test_drawing_reference", 1);
        kanaHideLastMultichoiceChoice = settings.getInt("kana_hide_last_multichoice_choice", 1);
        preferNotWellknownItems = settings.getInt("prefer_not_wellknown_items", 1);
        preferRandomItems = settings.getInt("prefer_random_items", 0);
        recognitionQuizLimitDay = settings.getInt("recognition_quiz_limit_day", 30);
        writingQuizLimitDay = settings.getInt("writing_quiz_limit_day", 20);
        recognitionNewItems = settings.getInt("kana_test_setup_number_new_items_recognition", 5);
        writingNewItems = settings.getInt("kana_test_setup_number_new_items_writing", 5);
    }

    /**
     * Returns true when any field was changed, which tells the caller that memory now differs from
     * what was loaded.
     */
    public static boolean sanitizePreferences() {
        //Sanitize preferences, making sure each values are consistent
        boolean updateMade = false;

        // source accepts 0 to 3 and destination 0 or 1; values outside those ranges fall back to
        // the defaults 0 and 1.
        if (source < 0 || source > 3) {
            source = 0;
            updateMade = true;
        }

        if (destination < 0 || destination > 1) {
            destination = 1;
            updateMade = true;
        }

        // answeringMode allows only 0 or 3, so a stored 2 becomes 0.
        if (answeringMode != 0 && answeringMode != 3) {
            answeringMode = 0;
            updateMade = true;
        }

        // Skill is forced to 0 or 1 before the block below, so that block only ever sees a valid
        // skill.
        if (skillAimed != 1 && skillAimed != 0) {
            skillAimed = 0;
            updateMade = true;
        }

        // Source and destination are then matched to the skill. For skill 1, source must be 1 to 3
        // and destination 0, so source 0 becomes 1. For skill 0, destination is 1 exactly when
        // source is 0 and 0 otherwise. For example, skill 0 with source 2 and destination 1 ends
        // with destination 0.
        if (skillAimed == 1) {
            if (source != 1 && source != 2 && source != 3) {
                source = 1;
                updateMade = true;
            }
            if (destination != 0) {
                destination = 0;
                updateMade = true;
            }
        } else {
            if (source == 0) {
                if (destination != 1) {
                    destination = 1;
                    updateMade = true;
                }
            } else {
                if (destination != 0) {
                    destination = 0;
                    updateMade = true;
                }
            }
        }

        // Difficulty accepts 0 to 2; any other value resets to 0.
        if (difficulty < 0 || difficulty > 2) {
            difficulty = 0;
            updateMade = true;
        }

        // Only zero is replaced by the default 7; any other list value, negative ones included, is
        // kept.
        if (list == 0) {
            list = 7;
            updateMade = true;
        }

        // A scope that FlagUtils.toBit changes is replaced by the converted value and counts as an
        // update.
        if (kanaIntensiveReviewScope != FlagUtils.toBit(kanaIntensiveReviewScope)) {
            kanaIntensiveReviewScope = FlagUtils.toBit(kanaIntensiveReviewScope);
            updateMade = true;
        }

        return updateMade;
    }

    /**
     * Every key here must match loadPreferences exactly, and list must stay a long, or the next
     * load falls back to defaults or fails on type.
     */
    public static void savePreferences(Context context) {
        SharedPreferences settings = AppPreferences.getPreferences(context, preferenceFileName);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("source", source);
        editor.putInt("destination", destination);
        editor.putLong("list", list);
        editor.putInt("difficulty", difficulty);
        editor.putInt("answering_mode", answeringMode);
        editor.putInt("skill_aimed", skillAimed);
        editor.putInt("kana_quiz_mode", kanaQuizMode);
        editor.putInt("repetitive_mode", repetitiveMode);
        editor.putInt("kana_intensive_review_scope", FlagUtils.toBit(kanaIntensiveReviewScope));
        editor.putInt("display_review_sheet", displayReviewSheet);
        editor.putInt("display_personal_notes", displayPersonalNotes);
        editor.putInt("display_learn_sheet", displayLearnSheet);
        editor.putInt("test_drawing_reference", testDrawingReference);
        editor.putInt("kana_hide_last_multichoice_choice", kanaHideLastMultichoiceChoice);
        editor.putInt("prefer_not_wellknown_items", preferNotWellknownItems);
        editor.putInt("prefer_random_items", preferRandomItems);
        editor.putInt("recognition_quiz_limit_day", recognitionQuizLimitDay);
        editor.putInt("writing_quiz_limit_day", writingQuizLimitDay);
        editor.putInt("kana_test_setup_number_new_items_recognition", recognitionNewItems);
        editor.putInt("kana_test_setup_number_new_items_writing", writingNewItems);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting failure.
        editor.apply();
    }
}
