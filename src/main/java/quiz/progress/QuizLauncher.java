/*
 * Opens the quiz setup screen of one study module after putting that module's saved quiz state
 * back to a default. launchQuiz maps a module code to a preferences store and runs the matching
 * reset method. For vocabulary and kanji it also clears the static selections, then it starts that
 * module's Setup activity and finishes the caller. Each reset method sets the quiz mode to 0. When
 * the saved list is one of the negative special ids, or the selector mode holds a module-specific
 * value, it also restores a fixed default list and selector mode 0.
 */
package quiz.progress;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup;

import app.kanji.settings.KanjiSettings;
import app.prefs.AppPreferences;
import vocabulary3.VocabularySettings;

import java.util.ArrayList;

public abstract class QuizLauncher {

    /**
     * Returns true only after an activity was started. A null activity, or a module code other
     * than 0, 1, 4, 5 or 13, reaches the unmatched case with intent still null, so nothing is
     * touched and the method returns false.
     */
    public static boolean launchQuiz(final Activity activity, int module) {
        if (activity == null) return false;

        Intent intent = null;
        switch (module) {
            case 0: { // phrases
                SharedPreferences prefs = AppPreferences.getPreferences(activity, "dorbeno_module_prefs");
                // The reset runs before startActivity. apply updates the in-memory preferences at
                // once, so the new values are already in place when the launch is issued.
                resetPhrasesPrefs(prefs);

                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(activity, com.dorrevio.android.jasensei.modules.dorbeno.quiz.activities.Setup.class);
                break;
            }
            case 1: { // vocabulary
                final SharedPreferences prefs = AppPreferences.getPreferences(activity, "vocabulary_module_prefs");
                resetVocabularyPrefs(prefs);
                // Vocabulary keeps its selection in static settings and Setup fields as well, and
                // these are emptied here in addition to the stored preferences.
                clearVocabularySetup();

                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(activity, com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup.class);
                break;
            }
            case 4: { // kana
                final SharedPreferences prefs = AppPreferences.getPreferences(activity, "kana_module_prefs");
                resetKanaPrefs(prefs);

                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(activity, com.dorrevio.android.jasensei.modules.kana.quiz.activities.Setup.class);
                break;
            }
            case 5: { // kanji
                final SharedPreferences prefs = AppPreferences.getPreferences(activity, "kanji_module_prefs");
                resetKanjiPrefs(prefs);
                // clearKanjiSetup writes to the imported Setup class, which is the kanji module's,
                // while the other modules' Setup classes are named in full.
                clearKanjiSetup();

                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(activity, com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup.class);
                break;
            }
            case 13: { // radicals
                final SharedPreferences prefs = AppPreferences.getPreferences(activity, "radicals_module_prefs");
                resetRadicalsPrefs(prefs);

                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(activity, com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Setup.class);
                break;
            }
            default:
                break;
        }

        if (intent == null) return false;

        // finish removes the calling activity after the launch, so it is not left behind the setup
        // screen.
        activity.startActivity(intent);
        activity.finish();

        return true;
    }

    /**
     * Replaces the selection lists with fresh empty lists and the forced title with an empty
     * string, rather than with nulls.
     */
    public static void clearVocabularySetup() {
        VocabularySettings.setItems(new ArrayList<Long>());
        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup.forcedWordIds = new ArrayList<>();
        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup.forcedWordTitle = "";
    }

    public static void clearKanjiSetup() {
        KanjiSettings.setSelectedLists(new ArrayList<Long>());
        Setup.forcedDynamicKanjiIds = new ArrayList<>();
        Setup.forcedDynamicKanjiTitle = "";
    }

    /**
     * Phrases, radicals and kana treat ids -98 and -99 as special lists, and the vocabulary and
     * kanji checks also accept -100.
     */
    public static boolean isPhrasesSpecialList(long id) {
        return id == -98L || id == -99L;
    }

    public static boolean isRadicalsSpecialList(long id) {
        return id == -98L || id == -99L;
    }

    public static boolean isVocabularySpecialList(long id) {
        return id == -98L
                || id == -99L
                || id == -100L;
    }

    public static boolean isKanaSpecialList(long id) {
        return id == -98L || id == -99L;
    }

    public static boolean isKanjiSpecialList(long id) {
        return id == -98L
                || id == -99L
                || id == -100L;
    }

    /**
     * Reads the saved list (default 1) and the selector mode (default 0). Because the reset values
     * equal these defaults, a store with neither key only gains quiz mode 0.
     */
    public static void resetPhrasesPrefs(SharedPreferences prefs) {
        if (prefs == null) return;
        long savedList = prefs.getLong("test_list", 1L);
        int savedListMode = prefs.getInt("dorbeno_selector_list_mode", 0);

        SharedPreferences.Editor preferences = prefs.edit();
        preferences.putInt("dorbeno_quiz_mode", 0);
        // Selector mode 3 or a special list id sends the phrases quiz back to list 1 with selector
        // mode 0, and any other saved list is kept.
        if (
                savedListMode == 3
                        || isPhrasesSpecialList(savedList)) {
            preferences.putLong("test_list", 1L);
            preferences.putInt("dorbeno_selector_list_mode", 0);
        }
        // apply writes to disk in the background and reports no failure, unlike commit.
        preferences.apply();
    }

    public static void resetVocabularyPrefs(SharedPreferences prefs) {
        if (prefs == null) return;
        long savedList = prefs.getLong("list", 12L);
        int savedListMode = prefs.getInt("vocabulary_selector_list_mode", 0);

        SharedPreferences.Editor preferences = prefs.edit();
        preferences.putInt("vocabulary_quiz_mode", 0);
        // For example, saved list -100 with mode 0 and list 5 with mode 9 both become list 12 with
        // mode 0, while list 5 with mode 1 keeps list 5.
        if (
                savedListMode == 9
                        || isVocabularySpecialList(savedList)) {
            preferences.putLong("list", 12L);
            preferences.putInt("vocabulary_selector_list_mode", 0);
        }
        preferences.apply();
    }

    public static void resetKanaPrefs(SharedPreferences prefs) {
        if (prefs == null) return;
        long savedList = prefs.getLong("list", 7L);
        int savedListMode = prefs.getInt("kana_selector_list_mode", 0);

        SharedPreferences.Editor preferences = prefs.edit();
        preferences.putInt("kana_quiz_mode", 0);
        // Kana uses selector mode 2 and default list 7 for the same test.
        if (
                savedListMode == 2
                        || isKanaSpecialList(savedList)) {
            preferences.putLong("list", 7L);
            preferences.putInt("kana_selector_list_mode", 0);
        }
        preferences.apply();
    }

    public static void resetKanjiPrefs(SharedPreferences prefs) {
        if (prefs == null) return;
        long savedList = prefs.getLong("list", 8L);
        int savedListMode = prefs.getInt("kanji_selector_list_mode", 0);

        SharedPreferences.Editor preferences = prefs.edit();
        preferences.putInt("kanji_quiz_mode", 0);
        // Kanji resets on selector mode 6 or on ids -98, -99 and -100, going back to list 8.
        if (
                savedListMode == 6
                        || isKanjiSpecialList(savedList)) {
            preferences.putLong("list", 8L);
            preferences.putInt("kanji_selector_list_mode", 0);
        }
        preferences.apply();
    }

    public static void resetRadicalsPrefs(SharedPreferences prefs) {
        if (prefs == null) return;
        long savedList = prefs.getLong("radicals_list", 2L);
        int savedListMode = prefs.getInt("radicals_list_selector_list_mode", 0);

        SharedPreferences.Editor preferences = prefs.edit();
        preferences.putInt("radicals_quiz_mode", 0);
        // Radicals store their list under radicals_list and reset on selector mode 7 or on ids -98
        // and -99, going back to list 2.
        if (
                savedListMode == 7
                        || isRadicalsSpecialList(savedList)) {
            preferences.putLong("radicals_list", 2L);
            preferences.putInt("radicals_list_selector_list_mode", 0);
        }
        preferences.apply();
    }
}
