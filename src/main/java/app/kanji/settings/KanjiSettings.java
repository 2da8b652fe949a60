package app.kanji.settings;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.ids.FlagUtils;
import app.prefs.AppPreferences;

/**
 * Static holder for the kanji module settings. The values live in memory and are read from, and
 * written to, the "kanji_module_prefs" store. Each field initializer matches the default used in
 * loadSettings, so the values are the same before and after the first load.
 */
public abstract class KanjiSettings {
	/**
	 * Source of the quiz
	 */
	public static int source = 0;// 0 for character, 1 for keyword
	/**
	 * Mode given to the created quiz : 0 for drawing a character, 1 for writing
	 * a keyword
	 */
	public static int destination = 1;
	/**
	 * List number in database
	 */
	public static long list = 8L;
	/**
	 * Value currently selected in difficulty spinner in main view
	 */
	public static int difficulty = 0;// 0 for Lower, 1 for any, 2 for higher
	/**
	 * Value currently selected in answering mode spinner in main view
	 */
	public static int answeringModeSpinner = 0;// 0 for single, 1 for multiple
												// choice
	/**
	 * Skill value currently selected in main view
	 */
	public static int skillAimed = 0;// 0 for recognition, 1 for writing
	/**
	 * Value for the quiz currently loaded : 0 for single, 1 for multiple choice
	 */
	public static int quizMode = 1;// 0 for single, 1 for multiple choice
	/**
	 * Value for the repetitive mode : looping on data or not (0 for not)
	 */
	public static int repetitiveMode = 0;
	/**
	 * Value for scope of intensive items
	 */
	public static int intensiveReviewScope = 0;
	/**
	 * User preference : include review sheet in learning phase or not (1 for
	 * yes)
	 */
	public static int displayReviewSheet = 1;
	/**
	 * User preference : display personal notes in multichoice review sheet (1
	 * for yes)
	 */
	public static int displayPersonalNotes = 1;
	/**
	 * User preference : display kun-onyomi readings in multichoice review sheet
	 * (1 for yes)
	 */
	public static int displayOnkunReadings = 1;
	/**
	 * User preference : display on/kun readings in romaji (1 for yes)
	 */
	public static int displayOnkunReadingsRomaji = 1;
	/**
	 * User preference : display on/kun readings in hiragana only (1 for yes)
	 */
	public static int displayOnkunReadingsInHiraganaOnly = 0;
	/**
	 * User preference : display main on/kun readings only (1 for yes)
	 */
	public static int displayOnkunReadingsMainOnly = 1;
	/**
	 * User preference : display learn sheet in multichoice answer screen if
	 * displayLearnSheet is set to 1
	 */
	public static int displayLearnSheet = 0;
	/**
	 * User preference : display a drawing reference for drawing tests (1 for
	 * yes)
	 */
	public static int testDrawingReference = 1;
	/**
	 * User preference : hide last multichoice choice
	 */
	public static int hideLastMultichoiceChoice = 1;
	/**
	 * User preference : prefer not known items (not wellknown or intensive) in
	 * next quiz
	 */
	public static int preferNotWellknownItems = 1;
	/**
	 * User preference : prefer random items in next quiz
	 */
	public static int preferRandomItems = 0;

	// Limit of number of items that can be tested per day for recognition and for
	// writing quiz
	public static int recognitionQuizLimitDay = 30;
	public static int writingQuizLimitDay = 20;
	// default number of new items that can enter study for each of recognition
	// and writing everyday
	public static int newItemsRecognitionNumber = 5;
	public static int newItemsWritingNumber = 5;

	// selected lists, kept in memory only
	public static ArrayList selectedLists = new ArrayList();

	/**
	 * Load kanji module settings into variables
	 * 
	 * @param pContext
	 */
	public static void loadSettings(Context pContext) {
		// Every key and default here must match saveSettings and the field initializers. A renamed
		// key silently falls back to its default on the next load.
		SharedPreferences module_prefs = AppPreferences.getPreferences(pContext, "kanji_module_prefs");
		source = module_prefs.getInt("source", 0);
		destination = module_prefs.getInt("destination", 1);
		list = module_prefs.getLong("list", 8);
		difficulty = module_prefs.getInt("difficulty", 0);
		answeringModeSpinner = module_prefs.getInt("answering_mode_spinner", 0);
		skillAimed = module_prefs.getInt("skill_aimed", 0);
		quizMode = module_prefs.getInt("kanji_quiz_mode", 1);
		repetitiveMode = module_prefs.getInt("repetitive_mode", 0);
		// intensiveReviewScope goes through FlagUtils.toBit on load, on save, in its setter, in
		// its getter and in fixInvalidSettings. Keep all five in step if the stored form changes.
		intensiveReviewScope = FlagUtils.toBit(module_prefs.getInt("kanji_intensive_review_scope", 0)); // int to bit
		// conversion
		displayReviewSheet = module_prefs.getInt("display_review_sheet", 1);
		displayPersonalNotes = module_prefs.getInt("display_personal_notes", 1);
		displayOnkunReadings = module_prefs.getInt("display_onkun_readings", 1);
		displayOnkunReadingsRomaji = module_prefs.getInt("display_onkun_readings_romaji", 1);
		displayOnkunReadingsInHiraganaOnly = module_prefs.getInt("display_onkun_readings_in_hiragana_only", 0);
		displayOnkunReadingsMainOnly = module_prefs.getInt("display_onkun_readings_main_only", 1);
		displayLearnSheet = module_prefs.getInt("display_learn_sheet", 0);
		testDrawingReference = module_prefs.getInt("test_drawing_reference", 1);
		hideLastMultichoiceChoice = module_prefs.getInt("kanji_hide_last_multichoice_choice", 1);
		preferNotWellknownItems = module_prefs.getInt("prefer_not_wellknown_items", 1);
		preferRandomItems = module_prefs.getInt("prefer_random_items", 0);
		recognitionQuizLimitDay = module_prefs.getInt("recognition_quiz_limit_day", 30);
		writingQuizLimitDay = module_prefs.getInt("writing_quiz_limit_day", 20);
		newItemsRecognitionNumber = module_prefs.getInt("kanji_test_setup_number_new_items_recognition", 5);
		newItemsWritingNumber = module_prefs.getInt("kanji_test_setup_number_new_items_writing", 5);
		// selectedLists is never persisted, so every load starts with an empty selection. A null
		// list is replaced with a new one rather than cleared.
		if (selectedLists == null) {
			selectedLists = new ArrayList();
		} else {
			selectedLists.clear();
		}
	}

	/**
	 * Save last used kanji module settings to be reloaded at application start
	 */
	public static void saveSettings(Context pContext) {
		SharedPreferences module_prefs = AppPreferences.getPreferences(pContext, "kanji_module_prefs");
		SharedPreferences.Editor mEditor = module_prefs.edit();
		mEditor.putInt("source", source);
		mEditor.putInt("destination", destination);
		// if selected lists are given : do not save list
		if (selectedLists == null || selectedLists.isEmpty()) {
			mEditor.putLong("list", list);
		}
		mEditor.putInt("difficulty", difficulty);
		mEditor.putInt("answering_mode_spinner", answeringModeSpinner);
		mEditor.putInt("skill_aimed", skillAimed);
		mEditor.putInt("kanji_quiz_mode", quizMode);
		mEditor.putInt("repetitive_mode", repetitiveMode);
		mEditor.putInt("kanji_intensive_review_scope", FlagUtils.toBit(intensiveReviewScope)); // int to bit conversion
		mEditor.putInt("display_review_sheet", displayReviewSheet);
		mEditor.putInt("display_personal_notes", displayPersonalNotes);
		mEditor.putInt("display_onkun_readings", displayOnkunReadings);
		mEditor.putInt("display_onkun_readings_romaji", displayOnkunReadingsRomaji);
		mEditor.putInt("display_onkun_readings_in_hiragana_only", displayOnkunReadingsInHiraganaOnly);
		mEditor.putInt("display_onkun_readings_main_only", displayOnkunReadingsMainOnly);
		mEditor.putInt("display_learn_sheet", displayLearnSheet);
		mEditor.putInt("test_drawing_reference", testDrawingReference);
		mEditor.putInt("kanji_hide_last_multichoice_choice", hideLastMultichoiceChoice);
		mEditor.putInt("prefer_not_wellknown_items", preferNotWellknownItems);
		mEditor.putInt("prefer_random_items", preferRandomItems);
		mEditor.putInt("recognition_quiz_limit_day", recognitionQuizLimitDay);
		mEditor.putInt("writing_quiz_limit_day", writingQuizLimitDay);
		mEditor.putInt("kanji_test_setup_number_new_items_recognition", newItemsRecognitionNumber);
		mEditor.putInt("kanji_test_setup_number_new_items_writing", newItemsWritingNumber);
		// apply() updates the in-memory preferences at once and writes to disk asynchronously,
		// with no result reported.
		mEditor.apply();
	}

	/**
	 * Checks all kanji module settings for consistency and reset ones that are: values not being in a supported
	 * values range, or not consistent with predefined rules
	 * 
	 * @return true if any setting was corrected
	 */
	public static boolean fixInvalidSettings() {
		// Range checks run before the skill/source/destination rules. The rules can then override
		// values the range checks accepted, such as destination 2 with source 1. Only source,
		// destination, answeringModeSpinner, skillAimed, difficulty, list and intensiveReviewScope
		// are checked.
		boolean mCatched = false;
		// correct source
		if (source < 0 || source > 1) {
			source = 0;
			mCatched = true;
		}
		// correct destination
		if (destination < 0 || destination > 2) {
			destination = 1;
			mCatched = true;
		}
		// correct answeringModeSpinner
		if (answeringModeSpinner != 0 && answeringModeSpinner != 1) {
			answeringModeSpinner = 0;
			mCatched = true;
		}
		// correct skillAimed
		if (skillAimed != 1 && skillAimed != 0) {
			skillAimed = 0;
			mCatched = true;
		}
		// enforce skillAimed/source/destination rules
		if (skillAimed == 1) {
			if (source != 1) {
				source = 1;
				mCatched = true;
			}
			if (destination != 0) {
				destination = 0;
				mCatched = true;
			}
		} else {
			// With recognition and source 0, destination may be 1 or 2. With source 1, only
			// destination 0 is kept.
			if (source == 0) {
				if (destination != 1 && destination != 2) {
					destination = 1;
					mCatched = true;
				}
			} else {
				// source is keyword
				if (destination != 0) {
					destination = 0;
					mCatched = true;
				}
			}
		}
		// correct difficulty
		if (difficulty < 0 || difficulty > 2) {
			difficulty = 0;
			mCatched = true;
		}
		// correct list
		if (list == 0L) {
			list = 8L;
			mCatched = true;
		}

		// correct intensive review scope when not stored as bit
		int mDummyBit = FlagUtils.toBit(intensiveReviewScope);
		if (intensiveReviewScope != mDummyBit) {
			intensiveReviewScope = mDummyBit;
			mCatched = true;
		}

		return mCatched;
	}

	public static void setAnsweringModeSpinner(int answeringModeSpinner) {
		KanjiSettings.answeringModeSpinner = answeringModeSpinner;
	}

	public static void setDestination(int destination) {
		KanjiSettings.destination = destination;
	}

	public static void setDifficulty(int difficulty) {
		KanjiSettings.difficulty = difficulty;
	}

	public static void setTestDrawingReference(int testDrawingReference) {
		KanjiSettings.testDrawingReference = testDrawingReference;
	}

	public static void setDisplayLearnSheet(int displayLearnSheet) {
		KanjiSettings.displayLearnSheet = displayLearnSheet;
	}

	public static void setDisplayOnkunReadings(int displayOnkunReadings) {
		KanjiSettings.displayOnkunReadings = displayOnkunReadings;
	}

	public static void setDisplayOnkunReadingsInHiraganaOnly(int displayOnkunReadingsInHiraganaOnly) {
		KanjiSettings.displayOnkunReadingsInHiraganaOnly = displayOnkunReadingsInHiraganaOnly;
	}

	public static void setDisplayOnkunReadingsRomaji(int displayOnkunReadingsRomaji) {
		KanjiSettings.displayOnkunReadingsRomaji = displayOnkunReadingsRomaji;
	}

	public static void setDisplayPersonalNotes(int displayPersonalNotes) {
		KanjiSettings.displayPersonalNotes = displayPersonalNotes;
	}

	/**
	 * Stores the given reference as is, and null is accepted. loadSettings and saveSettings both
	 * handle a null list.
	 */
	public static void setSelectedLists(ArrayList selectedLists) {
		KanjiSettings.selectedLists = selectedLists;
	}

	public static void setHideLastMultichoiceChoice(int hideLastMultichoiceChoice) {
		KanjiSettings.hideLastMultichoiceChoice = hideLastMultichoiceChoice;
	}

	/**
	 * The value is normalized on the way in, so the field always holds the toBit form after this
	 * call.
	 */
	public static void setIntensiveReviewScope(int _value) {
		KanjiSettings.intensiveReviewScope = FlagUtils.toBit(_value);
	}

	public static void setRecognitionQuizLimitDay(int recognitionQuizLimitDay) {
		KanjiSettings.recognitionQuizLimitDay = recognitionQuizLimitDay;
	}

	public static void setWritingQuizLimitDay(int writingQuizLimitDay) {
		KanjiSettings.writingQuizLimitDay = writingQuizLimitDay;
	}

	public static void setList(long list) {
		KanjiSettings.list = list;
	}

	public static void setNewItemsRecognitionNumber(int newItemsRecognitionNumber) {
		KanjiSettings.newItemsRecognitionNumber = newItemsRecognitionNumber;
	}

	public static void setNewItemsWritingNumber(int newItemsWritingNumber) {
		KanjiSettings.newItemsWritingNumber = newItemsWritingNumber;
	}

	public static void setPreferNotWellknownItems(int preferNotWellknownItems) {
		KanjiSettings.preferNotWellknownItems = preferNotWellknownItems;
	}

	public static void setPreferRandomItems(int preferRandomItems) {
		KanjiSettings.preferRandomItems = preferRandomItems;
	}

	public static void setQuizMode(int quizMode) {
		KanjiSettings.quizMode = quizMode;
	}

	public static void setRepetitiveMode(int repetitiveMode) {
		KanjiSettings.repetitiveMode = repetitiveMode;
	}

	public static void setDisplayReviewSheet(int displayReviewSheet) {
		KanjiSettings.displayReviewSheet = displayReviewSheet;
	}

	public static void setSkillAimed(int skillAimed) {
		KanjiSettings.skillAimed = skillAimed;
	}

	public static void setSource(int source) {
		KanjiSettings.source = source;
	}

	public static int getAnsweringModeSpinner() {
		return answeringModeSpinner;
	}

	public static int getDestination() {
		return destination;
	}

	public static int getDifficulty() {
		return difficulty;
	}

	public static int getTestDrawingReference() {
		return testDrawingReference;
	}

	public static int getDisplayLearnSheet() {
		return displayLearnSheet;
	}

	public static int getDisplayOnkunReadings() {
		return displayOnkunReadings;
	}

	public static int getDisplayOnkunReadingsInHiraganaOnly() {
		return displayOnkunReadingsInHiraganaOnly;
	}

	public static int getDisplayOnkunReadingsRomaji() {
		return displayOnkunReadingsRomaji;
	}

	public static int getDisplayPersonalNotes() {
		return displayPersonalNotes;
	}

	/**
	 * Returns the live list, not a copy, and it may be null after setSelectedLists(null).
	 */
	public static ArrayList getSelectedLists() {
		return selectedLists;
	}

	public static int getHideLastMultichoiceChoice() {
		return hideLastMultichoiceChoice;
	}

	/**
	 * Normalizes again on the way out, even if the field was assigned directly.
	 */
	public static int getIntensiveReviewScope() {
		return FlagUtils.toBit(intensiveReviewScope);
	}

	public static int getRecognitionQuizLimitDay() {
		return recognitionQuizLimitDay;
	}

	public static int getWritingQuizLimitDay() {
		return writingQuizLimitDay;
	}

	public static long getList() {
		return list;
	}

	public static int getNewItemsRecognitionNumber() {
		return newItemsRecognitionNumber;
	}

	public static int getNewItemsWritingNumber() {
		return newItemsWritingNumber;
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

	public static int getRepetitiveMode() {
		return repetitiveMode;
	}

	public static int getDisplayReviewSheet() {
		return displayReviewSheet;
	}

	public static int getSkillAimed() {
		return skillAimed;
	}

	public static int getSource() {
		return source;
	}
}
