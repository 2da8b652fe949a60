package options;

import android.content.Context;
import android.content.SharedPreferences;

import app.ids.FlagUtils;
import app.prefs.AppPreferences;

/**
 * Radicals quiz options held in process-wide static fields, like KanjiSettings for the kanji quiz.
 * load fills them from "radicals_module_prefs" and save writes them back; the keys are the
 * "radicals_" ones that the other radicals screens read and write.
 */
public abstract class QuizOptionsStore {

    /** 0: the radical is shown and its meanings answered, 1: its meanings are shown and the radical answered. */
    public static int quizType = 0;
    /** Skill aimed: 0 for recognition, 1 for writing. */
    public static int quizMode = 0;
    /** 0 for multiple choice, 1 for self-validation. */
    public static int validationMode = 1;
    /** What is answered: 0 the radical, 1 its meanings, 2 a kanji holding the radical (multiple choice only). */
    public static int answerType = 0;
    /** 0 for free practice, 1 for spaced review. */
    public static int progressMode = 1;
    /** 0 for lower, 1 for any, 2 for higher. */
    public static int difficulty = 0;
    public static long listId = 2L;
    public static int repetitiveMode = 0;
    public static int intensiveReviewScope = 0;
    public static int reviewSheet = 1;
    public static int displayPersonalNotes = 1;
    public static int learnSheet = 0;
    public static int drawingReference = 1;
    public static int hideLastMultichoiceChoice = 1;
    public static int noReviewItemsModeNotWellKnown = 1;
    public static int noReviewItemsModeRandom = 0;
    public static int elementsPerDayRecognition = 30;
    public static int elementsPerDayWriting = 20;
    public static int newElementsAtATimeRecognition = 5;
    public static int newElementsAtATimeWriting = 5;

    public static void load(Context context) {
        // Every key and default here must match save and the field initializers.
        SharedPreferences prefs = AppPreferences.getPreferences(context, "radicals_module_prefs");
        quizType = prefs.getInt("radicals_quiz_type", 0);
        quizMode = prefs.getInt("radicals_skill_aimed", 0);
        validationMode = prefs.getInt("radicals_answering_mode_spinner", 1);
        answerType = prefs.getInt("radicals_answering_mode", 0);
        progressMode = prefs.getInt("radicals_quiz_mode", 1);
        difficulty = prefs.getInt("radicals_difficulty", 0);
        listId = prefs.getLong("radicals_list", 2L);
        repetitiveMode = prefs.getInt("radicals_repetitive_mode", 0);
        intensiveReviewScope = FlagUtils.toBit(prefs.getInt("radicals_intensive_review_scope", 0));
        reviewSheet = prefs.getInt("radicals_display_review_sheet", 1);
        displayPersonalNotes = prefs.getInt("radicals_display_personal_notes", 1);
        learnSheet = prefs.getInt("radicals_display_learn_sheet", 0);
        drawingReference = prefs.getInt("radicals_test_drawing_reference", 1);
        hideLastMultichoiceChoice = prefs.getInt("radicals_hide_last_multichoice_choice", 1);
        noReviewItemsModeNotWellKnown = prefs.getInt("radicals_prefer_not_wellknown_items", 1);
        noReviewItemsModeRandom = prefs.getInt("radicals_prefer_random_items", 0);
        elementsPerDayRecognition = prefs.getInt("radicals_recognition_quiz_limit_day", 30);
        elementsPerDayWriting = prefs.getInt("radicals_writing_quiz_limit_day", 20);
        newElementsAtATimeRecognition = prefs.getInt("radicals_test_setup_number_new_items_recognition", 5);
        newElementsAtATimeWriting = prefs.getInt("radicals_test_setup_number_new_items_writing", 5);
    }

    public static void save(Context context) {
        SharedPreferences.Editor editor = AppPreferences.getPreferences(context, "radicals_module_prefs").edit();
        editor.putInt("radicals_quiz_type", quizType);
        editor.putInt("radicals_skill_aimed", quizMode);
        editor.putInt("radicals_answering_mode_spinner", validationMode);
        editor.putInt("radicals_answering_mode", answerType);
        editor.putInt("radicals_quiz_mode", progressMode);
        editor.putInt("radicals_difficulty", difficulty);
        editor.putLong("radicals_list", listId);
        editor.putInt("radicals_repetitive_mode", repetitiveMode);
        editor.putInt("radicals_intensive_review_scope", FlagUtils.toBit(intensiveReviewScope));
        editor.putInt("radicals_display_review_sheet", reviewSheet);
        editor.putInt("radicals_display_personal_notes", displayPersonalNotes);
        editor.putInt("radicals_display_learn_sheet", learnSheet);
        editor.putInt("radicals_test_drawing_reference", drawingReference);
        editor.putInt("radicals_hide_last_multichoice_choice", hideLastMultichoiceChoice);
        editor.putInt("radicals_prefer_not_wellknown_items", noReviewItemsModeNotWellKnown);
        editor.putInt("radicals_prefer_random_items", noReviewItemsModeRandom);
        editor.putInt("radicals_recognition_quiz_limit_day", elementsPerDayRecognition);
        editor.putInt("radicals_writing_quiz_limit_day", elementsPerDayWriting);
        editor.putInt("radicals_test_setup_number_new_items_recognition", newElementsAtATimeRecognition);
        editor.putInt("radicals_test_setup_number_new_items_writing", newElementsAtATimeWriting);
        editor.apply();
    }

    /** True when a loaded value is outside the range the quiz supports or does not fit the skill. */
    public static boolean needsUpdate() {
        return quizType < 0 || quizType > 1
                || quizMode < 0 || quizMode > 1
                || validationMode < 0 || validationMode > 1
                || answerType < 0 || answerType > 2
                || progressMode < 0 || progressMode > 1
                || difficulty < 0 || difficulty > 2
                || listId == 0L
                || quizType != quizMode || answerType != 1 - quizMode;
    }

    /** Resets the out-of-range values to their defaults, fits the direction to the skill and saves them. */
    public static void update(Context context) {
        if (quizType < 0 || quizType > 1) quizType = 0;
        if (quizMode < 0 || quizMode > 1) quizMode = 0;
        if (validationMode < 0 || validationMode > 1) validationMode = 1;
        if (answerType < 0 || answerType > 2) answerType = 0;
        if (progressMode < 0 || progressMode > 1) progressMode = 1;
        if (difficulty < 0 || difficulty > 2) difficulty = 0;
        if (listId == 0L) listId = 2L;
        // The direction follows the skill, as the radical sheet writes the answering mode with it
        // (1 for writing): recognition asks a radical's meanings, writing draws the radical of its
        // meanings; these are the questions that WordQuizGenerator builds for each skill.
        quizType = quizMode;
        answerType = 1 - quizMode;
        save(context);
    }

    public static int getQuizType() { return quizType; }
    public static int getQuizMode() { return quizMode; }
    public static int getValidationMode() { return validationMode; }
    public static int getAnswerType() { return answerType; }
    public static int getProgressMode() { return progressMode; }
    public static int getDifficulty() { return difficulty; }
    public static long getListId() { return listId; }

    public static int getRepetitiveMode() { return repetitiveMode; }
    public static void setRepetitiveMode(int value) { repetitiveMode = value; }
    public static int getIntensiveReviewScope() { return FlagUtils.toBit(intensiveReviewScope); }
    public static void setIntensiveReviewScope(int value) { intensiveReviewScope = FlagUtils.toBit(value); }
    public static int getReviewSheet() { return reviewSheet; }
    public static void setReviewSheet(int value) { reviewSheet = value; }
    public static int getDisplayPersonalNotes() { return displayPersonalNotes; }
    public static void setDisplayPersonalNotes(int value) { displayPersonalNotes = value; }
    public static int getLearnSheet() { return learnSheet; }
    public static void setLearnSheet(int value) { learnSheet = value; }
    public static int getDrawingReference() { return drawingReference; }
    public static void setDrawingReference(int value) { drawingReference = value; }
    public static int getHideLastMultichoiceChoice() { return hideLastMultichoiceChoice; }
    public static void setHideLastMultichoiceChoice(int value) { hideLastMultichoiceChoice = value; }
    public static int getNoReviewItemsModeNotWellKnown() { return noReviewItemsModeNotWellKnown; }
    public static void setNoReviewItemsModeNotWellKnown(int value) { noReviewItemsModeNotWellKnown = value; }
    public static int getNoReviewItemsModeRandom() { return noReviewItemsModeRandom; }
    public static void setNoReviewItemsModeRandom(int value) { noReviewItemsModeRandom = value; }
    public static int getElementsPerDayRecognition() { return elementsPerDayRecognition; }
    public static void setElementsPerDayRecognition(int value) { elementsPerDayRecognition = value; }
    public static int getElementsPerDayWriting() { return elementsPerDayWriting; }
    public static void setElementsPerDayWriting(int value) { elementsPerDayWriting = value; }
    public static int getNewElementsAtATimeRecognition() { return newElementsAtATimeRecognition; }
    public static void setNewElementsAtATimeRecognition(int value) { newElementsAtATimeRecognition = value; }
    public static int getNewElementsAtATimeWriting() { return newElementsAtATimeWriting; }
    public static void setNewElementsAtATimeWriting(int value) { newElementsAtATimeWriting = value; }

    /** The multiple choice shows its last "other" choice unless the option hides it. */
    public static int getShowOtherOption() { return hideLastMultichoiceChoice == 1 ? 0 : 1; }
    /** The review deck takes the least known items first (0) or a random order (1). */
    public static int getReviewOrder() { return noReviewItemsModeRandom == 1 ? 1 : 0; }
}
