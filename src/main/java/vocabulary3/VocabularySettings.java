/*
 * Holds the vocabulary module's quiz and display options as static fields shared by every caller,
 * with plain getters and setters, and copies them to and from one SharedPreferences file obtained
 * through AppPreferences. load reads every persisted key and empties the items list. save writes
 * the same keys back, skipping the list id while items are loaded. validate repairs out-of-range
 * or conflicting values in place and reports whether it changed anything. The class is abstract
 * and has only static members, so it is used through the class name rather than through instances.
 */
package vocabulary3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.ids.FlagUtils;
import app.prefs.AppPreferences;

/**
 * Vocabulary module settings, kept in shared preferences
 */
public abstract class VocabularySettings {
    /**
     * Scalar initialisers match the defaults passed to getInt and getLong in load, except
     * intensiveReviewScope, which load passes through FlagUtils.toBit; the other values are the
     * same before and after loading an empty preference file.
     */
    public static int testSource;
    public static int testDestination = 3;
    /**
     * Both load and validate fall back to 12; validate treats 0 as unset and replaces it.
     */
    public static long listId = 12L;
    public static int testDifficulty;
    public static int testAnsweringMode;
    public static int skillAimed;
    public static int quizMode = 1;
    public static int repetitiveMode;
    public static int intensiveReviewScope;
    public static int displayReviewSheet = 1;
    public static int displayPersonalNotes = 1;
    public static int displayLearnSheet = 0;
    public static int hideLastMultichoiceChoice = 1;
    public static int preferNotWellknownItems = 1;
    public static int preferRandomItems = 0;
    public static int recognitionQuizLimitDay = 30;
    public static int writingQuizLimitDay = 20;
    public static int newItemsRecognition = 10;
    public static int newItemsWriting = 5;
    public static int audioAssistant = 1;
    public static int readingAssistant = 0;
    public static int autoValidateDrawing = 1;
    public static int unknownKanjiFurigana = 1;
    /**
     * Raw list shared by reference: setItems stores the caller's list and getItems returns it
     * directly. save never writes it; load only empties it, and its size decides whether save
     * stores listId.
     */
    public static ArrayList items = new ArrayList<>();

    /**
     * Setters store values unchecked; out-of-range numbers stay until validate runs.
     */
    public static void setTestAnsweringMode(int testAnsweringMode) {
        VocabularySettings.testAnsweringMode = testAnsweringMode;
    }

    public static void setAudioAssistant(int audioAssistant) {
        VocabularySettings.audioAssistant = audioAssistant;
    }

    public static void setAutoValidateDrawing(int autoValidateDrawing) {
        VocabularySettings.autoValidateDrawing = autoValidateDrawing;
    }

    public static void setTestDestination(int testDestination) {
        VocabularySettings.testDestination = testDestination;
    }

    public static void setTestDifficulty(int testDifficulty) {
        VocabularySettings.testDifficulty = testDifficulty;
    }

    public static void setDisplayLearnSheet(int displayLearnSheet) {
        VocabularySettings.displayLearnSheet = displayLearnSheet;
    }

    public static void setDisplayPersonalNotes(int displayPersonalNotes) {
        VocabularySettings.displayPersonalNotes = displayPersonalNotes;
    }

    /**
     * Keeps the given reference, including null, with no copy; the caller's later changes show
     * through getItems and affect whether save writes listId.
     */
    public static void setItems(ArrayList items) {
        VocabularySettings.items = items;
    }

    public static void setHideLastMultichoiceChoice(int hideLastMultichoiceChoice) {
        VocabularySettings.hideLastMultichoiceChoice = hideLastMultichoiceChoice;
    }

    public static void setIntensiveReviewScope(int intensiveReviewScope) {
        // The stored value is the FlagUtils.toBit result, not the argument as given; load and
        // validate store it the same way.
        VocabularySettings.intensiveReviewScope = FlagUtils.toBit(intensiveReviewScope);
    }

    public static void setRecognitionQuizLimitDay(int recognitionQuizLimitDay) {
        VocabularySettings.recognitionQuizLimitDay = recognitionQuizLimitDay;
    }

    public static void setWritingQuizLimitDay(int writingQuizLimitDay) {
        VocabularySettings.writingQuizLimitDay = writingQuizLimitDay;
    }

    public static void setListId(long listId) {
        VocabularySettings.listId = listId;
    }

    public static void setNewItemsRecognition(int newItemsRecognition) {
        VocabularySettings.newItemsRecognition = newItemsRecognition;
    }

    public static void setNewItemsWriting(int newItemsWriting) {
        VocabularySettings.newItemsWriting = newItemsWriting;
    }

    public static void setPreferNotWellknownItems(int preferNotWellknownItems) {
        VocabularySettings.preferNotWellknownItems = preferNotWellknownItems;
    }

    public static void setPreferRandomItems(int preferRandomItems) {
        VocabularySettings.preferRandomItems = preferRandomItems;
    }

    public static void setQuizMode(int quizMode) {
        VocabularySettings.quizMode = quizMode;
    }

    public static void setReadingAssistant(int readingAssistant) {
        VocabularySettings.readingAssistant = readingAssistant;
    }

    public static void setRepetitiveMode(int repetitiveMode) {
        VocabularySettings.repetitiveMode = repetitiveMode;
    }

    public static void setDisplayReviewSheet(int displayReviewSheet) {
        VocabularySettings.displayReviewSheet = displayReviewSheet;
    }

    public static void setSkillAimed(int skillAimed) {
        VocabularySettings.skillAimed = skillAimed;
    }

    public static void setTestSource(int testSource) {
        VocabularySettings.testSource = testSource;
    }

    public static void setUnknownKanjiFurigana(int unknownKanjiFurigana) {
        VocabularySettings.unknownKanjiFurigana = unknownKanjiFurigana;
    }

    /**
     * Getters return the static field as last set, loaded or repaired, with intensiveReviewScope
     * the only transformed one.
     */
    public static int getTestAnsweringMode() {
        return testAnsweringMode;
    }

    public static int getAudioAssistant() {
        return audioAssistant;
    }

    public static int getAutoValidateDrawing() {
        return autoValidateDrawing;
    }

    public static int getTestDestination() {
        return testDestination;
    }

    public static int getTestDifficulty() {
        return testDifficulty;
    }

    public static int getDisplayLearnSheet() {
        return displayLearnSheet;
    }

    public static int getDisplayPersonalNotes() {
        return displayPersonalNotes;
    }

    /**
     * Returns the live field, so changing the result changes the shared settings.
     */
    public static ArrayList getItems() {
        return items;
    }

    public static int getHideLastMultichoiceChoice() {
        return hideLastMultichoiceChoice;
    }

    public static int getIntensiveReviewScope() {
        // FlagUtils.toBit is applied again on read, to a value that the setter, load and validate
        // have already passed through it; save does the same before writing.
        return FlagUtils.toBit(intensiveReviewScope);
    }

    public static int getRecognitionQuizLimitDay() {
        return recognitionQuizLimitDay;
    }

    public static int getWritingQuizLimitDay() {
        return writingQuizLimitDay;
    }

    public static long getListId() {
        return listId;
    }

    public static int getNewItemsRecognition() {
        return newItemsRecognition;
    }

    public static int getNewItemsWriting() {
        return newItemsWriting;
    }

    public static int getPreferNotWellknownItems() {
        return preferNotWellknownItems;
    }

    public static int getPreferRandomItems() {
        return preferRandomItems;
    }

    public static int getQuizMode() {
        return quizMode;
    }

    public static int getReadingAssistant() {
        return readingAssistant;
    }

    public static int getRepetitiveMode() {
        return repetitiveMode;
    }

    public static int getDisplayReviewSheet() {
        return displayReviewSheet;
    }

    public static int getSkillAimed() {
        return skillAimed;
    }

    public static int getTestSource() {
        return testSource;
    }

    public static int getUnknownKanjiFurigana() {
        return unknownKanjiFurigana;
    }

    public static void load(Context context) {
        // Same file name as save, so the two methods read and write one key set; each key below
        // has a matching write in save.
        SharedPreferences preferences = AppPreferences.getPreferences(context, "vocabulary_module_prefs");
        VocabularySettings.testSource = preferences.getInt("test_source", 0);
        VocabularySettings.testDestination = preferences.getInt("test_destination", 3);
        VocabularySettings.listId = preferences.getLong("list", 12L);
        VocabularySettings.testDifficulty = preferences.getInt("test_difficulty", 0);
        VocabularySettings.testAnsweringMode = preferences.getInt("test_answering_mode", 0);
        VocabularySettings.skillAimed = preferences.getInt("skill_aimed", 0);
        VocabularySettings.quizMode = preferences.getInt("vocabulary_quiz_mode", 1);
        VocabularySettings.repetitiveMode = preferences.getInt("repetitive_mode", 0);
        // Only this value is transformed on load; every other key is copied as stored.
        VocabularySettings.intensiveReviewScope = FlagUtils.toBit(preferences.getInt("vocabulary_intensive_review_scope", 0));
        VocabularySettings.displayReviewSheet = preferences.getInt("display_review_sheet", 1);
        VocabularySettings.displayPersonalNotes = preferences.getInt("display_personal_notes", 1);
        VocabularySettings.displayLearnSheet = preferences.getInt("display_learn_sheet", 0);
        VocabularySettings.hideLastMultichoiceChoice = preferences.getInt("vocabulary_hide_last_multichoice_choice", 1);
        VocabularySettings.preferNotWellknownItems = preferences.getInt("prefer_not_wellknown_items", 1);
        VocabularySettings.preferRandomItems = preferences.getInt("prefer_random_items", 0);
        VocabularySettings.recognitionQuizLimitDay = preferences.getInt("recognition_quiz_limit_day", 30);
        VocabularySettings.writingQuizLimitDay = preferences.getInt("writing_quiz_limit_day", 20);
        VocabularySettings.newItemsRecognition = preferences.getInt("vocabulary_test_setup_number_new_items_recognition", 10);
        VocabularySettings.newItemsWriting = preferences.getInt("vocabulary_test_setup_number_new_items_writing", 5);
        VocabularySettings.audioAssistant = preferences.getInt("vocabulary_quiz_audio_assistant", 1);
        VocabularySettings.readingAssistant = preferences.getInt("vocabulary_quiz_reading_assistant", 0);
        VocabularySettings.autoValidateDrawing = preferences.getInt("vocabulary_test_setup_auto_validate_drawing", 1);
        VocabularySettings.unknownKanjiFurigana = preferences.getInt("vocabulary_test_setup_unknown_kanji_furigana", 1);
        // items is not persisted. An existing list is cleared in place rather than replaced, so a
        // reference taken earlier from getItems sees the empty list; a null field gets a new list.
        if (VocabularySettings.items == null) {
            VocabularySettings.items = new ArrayList<>();
        } else {
            VocabularySettings.items.clear();
        }
    }

    public static void save(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "vocabulary_module_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("test_source", VocabularySettings.testSource);
        editor.putInt("test_destination", VocabularySettings.testDestination);

        // Save vocabulary list only when vocabulary items are not loaded into the settings
        if (VocabularySettings.items == null || VocabularySettings.items.size() == 0) {
            editor.putLong("list", VocabularySettings.listId);
        }

        editor.putInt("test_difficulty", VocabularySettings.testDifficulty);
        editor.putInt("test_answering_mode", VocabularySettings.testAnsweringMode);
        editor.putInt("skill_aimed", VocabularySettings.skillAimed);
        editor.putInt("vocabulary_quiz_mode", VocabularySettings.quizMode);
        editor.putInt("repetitive_mode", VocabularySettings.repetitiveMode);
        editor.putInt("vocabulary_intensive_review_scope", FlagUtils.toBit(VocabularySettings.intensiveReviewScope));
        editor.putInt("display_review_sheet", VocabularySettings.displayReviewSheet);
        editor.putInt("display_personal_notes", VocabularySettings.displayPersonalNotes);
        editor.putInt("display_learn_sheet", VocabularySettings.displayLearnSheet);
        editor.putInt("vocabulary_hide_last_multichoice_choice", VocabularySettings.hideLastMultichoiceChoice);
        editor.putInt("prefer_not_wellknown_items", VocabularySettings.preferNotWellknownItems);
        editor.putInt("prefer_random_items", VocabularySettings.preferRandomItems);
        editor.putInt("recognition_quiz_limit_day", VocabularySettings.recognitionQuizLimitDay);
        editor.putInt("writing_quiz_limit_day", VocabularySettings.writingQuizLimitDay);
        editor.putInt("vocabulary_test_setup_number_new_items_recognition", VocabularySettings.newItemsRecognition);
        editor.putInt("vocabulary_test_setup_number_new_items_writing", VocabularySettings.newItemsWriting);
        editor.putInt("vocabulary_quiz_audio_assistant", VocabularySettings.audioAssistant);
        editor.putInt("vocabulary_quiz_reading_assistant", VocabularySettings.readingAssistant);
        editor.putInt("vocabulary_test_setup_auto_validate_drawing", VocabularySettings.autoValidateDrawing);
        editor.putInt("vocabulary_test_setup_unknown_kanji_furigana", VocabularySettings.unknownKanjiFurigana);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // returning no success result; nothing here checks the write.
        editor.apply();
    }

    /**
     * Rewrites invalid values to defaults in place and returns true if at least one field changed,
     * false when all were already consistent. Range checks for source, destination, answering mode
     * and skill run first, so the combination rules below only see in-range values; difficulty,
     * list id, items and review scope are checked after.
     */
    public static boolean validate() {
        boolean changed = false;

        // Validate test source
        if (VocabularySettings.testSource < 0 || VocabularySettings.testSource > 4) {
            // Out-of-range values such as 5 or -1 fall back to 0, the load default.
            VocabularySettings.testSource = 0;
            changed = true;
        }
        // Validate test destination
        if (VocabularySettings.testDestination < 0 || VocabularySettings.testDestination > 3) {
            // Falls back to 3, matching the field initialiser and load default.
            VocabularySettings.testDestination = 3;
            changed = true;
        }
        // Validate test answering mode
        if (VocabularySettings.testAnsweringMode < 0 || VocabularySettings.testAnsweringMode > 2) {
            VocabularySettings.testAnsweringMode = 0;
            changed = true;
        }
        // Validate skill aimed
        if (!(VocabularySettings.skillAimed == 1 || VocabularySettings.skillAimed == 0)) {
            VocabularySettings.skillAimed = 0;
            changed = true;
        }
        // Validate source and destination related options
        if (VocabularySettings.skillAimed == 1) {
            if (!(VocabularySettings.testSource == 3 ||
                    VocabularySettings.testSource == 4)) {
                VocabularySettings.testSource = 3;
                changed = true;
            }
            if (!(VocabularySettings.testDestination == 0 ||
                    VocabularySettings.testDestination == 1)) {
                VocabularySettings.testDestination = 0;
                changed = true;
            }
        } else if (VocabularySettings.testAnsweringMode == 2) {
            if (VocabularySettings.testSource != 3) {
                VocabularySettings.testSource = 3;
                changed = true;
            }
            if (VocabularySettings.testDestination != 0) {
                VocabularySettings.testDestination = 0;
                changed = true;
            }
            if (VocabularySettings.testDifficulty != 0) {
                VocabularySettings.testDifficulty = 0;
                changed = true;
            }
        } else {
            if (VocabularySettings.testSource == 0) {
                if (VocabularySettings.testDestination == 0 ||
                        VocabularySettings.testDestination == 2) {
                    VocabularySettings.testDestination = 3;
                    changed = true;
                }
            } else if (VocabularySettings.testSource == 1 ||
                    VocabularySettings.testSource == 2) {
                if (VocabularySettings.testDestination != 3) {
                    VocabularySettings.testDestination = 3;
                    changed = true;
                }
            } else if (VocabularySettings.testSource == 3) {
                if (VocabularySettings.testDestination == 3) {
                    VocabularySettings.testDestination = 0;
                    changed = true;
                }
            } else if (VocabularySettings.testSource == 4) {
                if (VocabularySettings.testDestination == 2) {
                    VocabularySettings.testDestination = 3;
                    changed = true;
                }
            }
        }
        // Validate test difficulty
        if (VocabularySettings.testDifficulty < 0 || VocabularySettings.testDifficulty > 2) {
            VocabularySettings.testDifficulty = 0;
            changed = true;
        }
        // Validate list id
        if (VocabularySettings.listId == 0L) {
            VocabularySettings.listId = 12L;
            changed = true;
        }
        // Validate items list
        if (VocabularySettings.items == null) {
            VocabularySettings.items = new ArrayList<>();
            changed = true;
        }
        // Validate intensive review scope
        int validScope = FlagUtils.toBit(VocabularySettings.intensiveReviewScope);
        if (VocabularySettings.intensiveReviewScope != validScope) {
            VocabularySettings.intensiveReviewScope = validScope;
            changed = true;
        }
        return changed;
    }
}
