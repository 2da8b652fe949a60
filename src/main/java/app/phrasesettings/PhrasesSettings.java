/*
 * Keeps one copy of the phrase quiz and review settings in static fields shared by the whole
 * process, read and written through static accessors. loadPreferences overwrites every field from
 * the stored values. normalizeSettings then forces the test direction fields into a consistent
 * combination and reports whether anything moved. savePreferences writes all fields back under the
 * same keys. The fields are plain statics with no locking, so any reader sees whatever the last
 * load, setter or normalize call left there, and nothing is persisted until savePreferences runs.
 */
package app.phrasesettings;

import android.content.Context;
import android.content.SharedPreferences;

import app.ids.FlagUtils;
import app.prefs.AppPreferences;

/**
 * Phrases settings held in process-wide static fields. loadPreferences fills them from
 * "dorbeno_module_prefs" and savePreferences writes them back. The initializers match the load
 * defaults, so values before the first load equal those of a fresh install.
 */
public abstract class PhrasesSettings {

    public static int expressionNewItems = 5;
    public static int comprehensionNewItems = 5;
    public static int testSource;
    public static int testDestination;
    /**
     * testList is the only long setting. It is read and written with getLong and putLong, and
     * normalizeSettings treats 0 as unset and replaces it with 1.
     */
    public static long testList = 1L;
    public static int testDifficulty;
    public static int testAnsweringMode;
    public static int audioAssistant = 1;
    public static int quizMode = 1;
    public static int skillAimed;
    public static int repetitiveMode;
    public static int intensiveReviewScope;
    public static int displayReviewSheet = 1;
    public static int displayLearnSheet;
    public static int preferNotWellknownItems = 1;
    public static int preferRandomItems;
    public static int expressionQuizLimitDay = 10;
    public static int comprehensionQuizLimitDay = 10;
    public static int readingAssistant = 1;

    public static int getTestSource() {
        return testSource;
    }

    public static void setTestSource(int languageId) {
        testSource = languageId;
    }

    public static int getTestDestination() {
        return testDestination;
    }

    public static void setTestDestination(int languageId) {
        testDestination = languageId;
    }

    public static long getTestList() {
        return testList;
    }

    public static void setTestList(long listId) {
        testList = listId;
    }

    public static int getTestDifficulty() {
        return testDifficulty;
    }

    public static void setTestDifficulty(int difficulty) {
        testDifficulty = difficulty;
    }

    public static int getTestAnsweringMode() {
        return testAnsweringMode;
    }

    public static void setTestAnsweringMode(int mode) {
        testAnsweringMode = mode;
    }

    public static int getAudioAssistant() {
        return audioAssistant;
    }

    public static void setAudioAssistant(int mode) {
        audioAssistant = mode;
    }

    public static int getSkillAimed() {
        return skillAimed;
    }

    public static void setSkillAimed(int mode) {
        skillAimed = mode;
    }

    public static void setQuizMode(int mode) {
        quizMode = mode;
    }

    public static int getQuizMode() {
        return quizMode;
    }

    public static int getRepetitiveMode() {
        return repetitiveMode;
    }

    public static void setRepetitiveMode(int mode) {
        repetitiveMode = mode;
    }

    /**
     * The scope passes through FlagUtils.toBit on every path in and out (setter, getter, load,
     * save and normalize), so both the field and the returned value are in whatever form toBit
     * produces.
     */
    public static int getIntensiveReviewScope() {
        return FlagUtils.toBit(intensiveReviewScope);
    }

    public static void setIntensiveReviewScope(int mode) {
        intensiveReviewScope = FlagUtils.toBit(mode);
    }

    public static int getDisplayReviewSheet() {
        return displayReviewSheet;
    }

    public static void setDisplayReviewSheet(int mode) {
        displayReviewSheet = mode;
    }

    public static int getDisplayLearnSheet() {
        return displayLearnSheet;
    }

    public static void setDisplayLearnSheet(int mode) {
        displayLearnSheet = mode;
    }

    public static int getPreferNotWellknownItems() {
        return preferNotWellknownItems;
    }

    public static void setPreferNotWellknownItems(int mode) {
        preferNotWellknownItems = mode;
    }

    public static int getPreferRandomItems() {
        return preferRandomItems;
    }

    public static void setPreferRandomItems(int mode) {
        preferRandomItems = mode;
    }

    public static int getExpressionQuizLimitDay() {
        return expressionQuizLimitDay;
    }

    public static void setExpressionQuizLimitDay(int number) {
        expressionQuizLimitDay = number;
    }

    public static int getComprehensionQuizLimitDay() {
        return comprehensionQuizLimitDay;
    }

    public static void setComprehensionQuizLimitDay(int number) {
        comprehensionQuizLimitDay = number;
    }

    public static int getExpressionNewItems() {
        return expressionNewItems;
    }

    public static void setExpressionNewItems(int number) {
        expressionNewItems = number;
    }

    public static int getComprehensionNewItems() {
        return comprehensionNewItems;
    }

    public static void setComprehensionNewItems(int number) {
        comprehensionNewItems = number;
    }

    public static int getReadingAssistant() {
        return readingAssistant;
    }

    public static void setReadingAssistant(int number) {
        readingAssistant = number;
    }

    /**
     * Each key name and default here must mirror savePreferences, because a key spelled
     * differently in one of them would make the load fall back to its default on every start.
     * Field names and key names differ; for example, quizMode is stored under dorbeno_quiz_mode.
     */
    public static void loadPreferences(Context context) {
        SharedPreferences preferences = AppPreferences.getPreferences(context, "dorbeno_module_prefs");
        testSource = preferences.getInt("test_source", 0);
        testDestination = preferences.getInt("test_destination", 0);
        // The value must have been stored as a long, since SharedPreferences throws
        // ClassCastException when a key holds a different type.
        testList = preferences.getLong("test_list", 1L);
        testDifficulty = preferences.getInt("test_difficulty", 0);
        testAnsweringMode = preferences.getInt("test_answering_mode", 0);
        skillAimed = preferences.getInt("skill_aimed", 0);
        quizMode = preferences.getInt("dorbeno_quiz_mode", 1);
        repetitiveMode = preferences.getInt("repetitive_mode", 0);
        intensiveReviewScope = FlagUtils.toBit(preferences.getInt("dorbeno_intensive_review_scope", 0));
        displayReviewSheet = preferences.getInt("display_review_sheet", 1);
        displayLearnSheet = preferences.getInt("display_learn_sheet", 0);
        preferNotWellknownItems = preferences.getInt("prefer_not_wellknown_items", 1);
        preferRandomItems = preferences.getInt("prefer_random_items", 0);
        expressionQuizLimitDay = preferences.getInt("expression_quiz_limit_day", 10);
        comprehensionQuizLimitDay = preferences.getInt("comprehension_quiz_limit_day", 10);
        expressionNewItems = preferences.getInt("dorbeno_test_setup_number_new_items_expression", 5);
        comprehensionNewItems = preferences.getInt("dorbeno_test_setup_number_new_items_comprehension", 5);
        audioAssistant = preferences.getInt("dorbeno_quiz_audio_assistant", 1);
        readingAssistant = preferences.getInt("dorbeno_quiz_reading_assistant", 1);
    }

    /**
     * Repairs combinations that the loaded or set values may not allow, so it belongs after
     * loadPreferences or the setters and before the values are used. It returns true when at least
     * one field was rewritten, meaning the stored copy now differs from memory. Only the test
     * fields and intensiveReviewScope are checked; counts, limits and display flags pass through
     * unchanged.
     */
    public static boolean normalizeSettings() {
        boolean changed = false;

        // Any source other than 1 counts as 0, so 2 or -1 becomes 0. This must happen before the
        // branch below, which only tells 0 from nonzero.
        int normalizedTestSource = (testSource == 1) ? 1 : 0;
        if (testSource != normalizedTestSource) {
            testSource = normalizedTestSource;
            changed = true;
        }

        int normalizedTestDestination = (testDestination == 1) ? 1 : 0;
        if (testDestination != normalizedTestDestination) {
            testDestination = normalizedTestDestination;
            changed = true;
        }

        // Source and destination always end equal. Example: source 1, destination 0, skillAimed 0
        // and answering mode 2 become destination 1, skillAimed 1 and answering mode 0, and the
        // method returns true.
        if (testSource == 0) {
            if (testDestination != 0) {
                testDestination = 0;
                changed = true;
            }
            if (skillAimed != 0) {
                skillAimed = 0;
                changed = true;
            }
            // With source 0 the answering mode may be 0 or 1; anything else falls back to 0.
            if ((testAnsweringMode != 0) && (testAnsweringMode != 1)) {
                testAnsweringMode = 0;
                changed = true;
            }
        } else {
            if (testDestination != 1) {
                testDestination = 1;
                changed = true;
            }
            if (skillAimed != 1) {
                skillAimed = 1;
                changed = true;
            }
            // With source 1 only answering mode 0 is allowed, whatever value was loaded.
            if (testAnsweringMode != 0) {
                testAnsweringMode = 0;
                changed = true;
            }
        }

        // Difficulty must lie in 0 to 2; for example, 3 or -1 resets to 0.
        if ((testDifficulty < 0) || (testDifficulty > 2)) {
            testDifficulty = 0;
            changed = true;
        }

        // Only exactly 0 is replaced; negative list ids are left as they are.
        if (testList == 0L) {
            testList = 1L;
            changed = true;
        }

        // Running the value through toBit again and comparing catches a field that was assigned
        // directly rather than through the setter.
        int normalizedIntensiveReviewScope = FlagUtils.toBit(intensiveReviewScope);
        if (intensiveReviewScope != normalizedIntensiveReviewScope) {
            intensiveReviewScope = normalizedIntensiveReviewScope;
            changed = true;
        }

        return changed;
    }

    /**
     * Writes every field, changed or not, into one editor, so all values land together in a single
     * commit rather than key by key.
     */
    public static void savePreferences(Context context) {
        SharedPreferences preferences = AppPreferences.getPreferences(context, "dorbeno_module_prefs");
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("test_source", testSource);
        editor.putInt("test_destination", testDestination);
        editor.putLong("test_list", testList);
        editor.putInt("test_difficulty", testDifficulty);
        editor.putInt("test_answering_mode", testAnsweringMode);
        editor.putInt("skill_aimed", skillAimed);
        editor.putInt("dorbeno_quiz_mode", quizMode);
        editor.putInt("repetitive_mode", repetitiveMode);
        editor.putInt("dorbeno_intensive_review_scope", FlagUtils.toBit(intensiveReviewScope));
        editor.putInt("display_review_sheet", displayReviewSheet);
        editor.putInt("display_learn_sheet", displayLearnSheet);
        editor.putInt("prefer_not_wellknown_items", preferNotWellknownItems);
        editor.putInt("prefer_random_items", preferRandomItems);
        editor.putInt("expression_quiz_limit_day", expressionQuizLimitDay);
        editor.putInt("comprehension_quiz_limit_day", comprehensionQuizLimitDay);
        editor.putInt("dorbeno_test_setup_number_new_items_expression", expressionNewItems);
        editor.putInt("dorbeno_test_setup_number_new_items_comprehension", comprehensionNewItems);
        editor.putInt("dorbeno_quiz_audio_assistant", audioAssistant);
        editor.putInt("dorbeno_quiz_reading_assistant", readingAssistant);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a failed disk write is not reported to this method.
        editor.apply();
    }
}
