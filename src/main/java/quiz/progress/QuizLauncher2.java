/*
 * Starts a review quiz for one module and skill. It writes preset selection values into that
 * module's setup preferences, commits them, points an Intent at the module's Setup activity,
 * starts it and finishes the calling activity. Module ids 4, 5, 1, 0 and 13 are the ones listed in
 * ModuleProbe.PROBE_TYPES, so a probed pair's id and skill can be passed in directly. It returns
 * true only when an activity was started.
 */
package quiz.progress;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.prefs.AppPreferences;

public abstract class QuizLauncher2 {
    /**
     * Returns false with no side effects for a null activity or an unknown module id.
     */
    public static boolean launchQuizSetup(Activity activity, int moduleTypeId, int skillAimed) {
        if (activity == null) return false;

        Intent i = null;
        SharedPreferences.Editor setupSettings;
        switch(moduleTypeId) {
            case 4: // kana
                setupSettings = AppPreferences.getPreferences(activity,
                        "kana_module_prefs").edit();
                setupSettings.putInt("kana_selector_list_mode", 2);
                setupSettings.putInt("repetitive_mode", 0);
                // Only skill 0 selects -98. Any other skill value, not just 1, stores -99 and
                // skill_aimed 1, and the same split repeats in every module below.
                if (skillAimed == 0) {
                    setupSettings.putLong("list", -98L);
                    setupSettings.putInt("skill_aimed", 0);
                } else {
                    setupSettings.putLong("list", -99L);
                    setupSettings.putInt("skill_aimed", 1);
                }
                // commit writes synchronously, so the values are stored before the Setup activity
                // is launched.
                setupSettings.commit();
                i = new Intent();
                // NEW_TASK with CLEAR_TOP brings up the Setup activity and clears any activities
                // above an existing instance of it in the task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(activity,
                        com.dorrevio.android.jasensei.modules.kana.quiz.activities.Setup.class);
                break;
            case 5: // kanji
                setupSettings = AppPreferences.getPreferences(activity,
                        "kanji_module_prefs").edit();
                setupSettings.putInt("kanji_selector_list_mode", 6);
                setupSettings.putInt("repetitive_mode", 0);
                if (skillAimed == 0) {
                    setupSettings.putLong("list", -98L);
                    setupSettings.putInt("skill_aimed", 0);
                } else {
                    setupSettings.putLong("list", -99L);
                    setupSettings.putInt("skill_aimed", 1);
                }
                setupSettings.commit();
                i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The static forced-id list and title on the kanji Setup class are overwritten
                // with a new empty list and an empty title before launch, so anything an earlier
                // caller left in these shared fields is replaced.
                com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup.forcedDynamicKanjiIds = new ArrayList<>();
                com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup.forcedDynamicKanjiTitle = "";
                i.setClass(activity,
                        com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Setup.class);
                break;
            case 1: // vocabulary
                setupSettings = AppPreferences.getPreferences(activity,
                        "vocabulary_module_prefs").edit();
                setupSettings.putInt("vocabulary_selector_list_mode", 9);
                setupSettings.putInt("repetitive_mode", 0);
                if (skillAimed == 0) {
                    setupSettings.putLong("list", -98L);
                    setupSettings.putInt("skill_aimed", 0);
                } else {
                    setupSettings.putLong("list", -99L);
                    setupSettings.putInt("skill_aimed", 1);
                }
                setupSettings.commit();
                i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The same reset is applied to the vocabulary Setup's forced word list and title.
                com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup.forcedWordIds = new ArrayList<>();
                com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup.forcedWordTitle = "";
                i.setClass(activity,
                        com.dorrevio.android.jasensei.modules.vocabulary.quiz.activities.Setup.class);
                break;
            case 0: // phrases
                setupSettings = AppPreferences.getPreferences(activity,
                        "dorbeno_module_prefs").edit();
                setupSettings.putInt("dorbeno_selector_list_mode", 3);
                setupSettings.putInt("repetitive_mode", 0);
                if (skillAimed == 0) {
                    // Phrases stores its list under "test_list" rather than "list".
                    setupSettings.putLong("test_list", -98L);
                    setupSettings.putInt("skill_aimed", 0);
                } else {
                    setupSettings.putLong("test_list", -99L);
                    setupSettings.putInt("skill_aimed", 1);
                }
                setupSettings.commit();
                i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(activity,
                        com.dorrevio.android.jasensei.modules.dorbeno.quiz.activities.Setup.class);
                break;
            case 13: // radicals
                setupSettings = AppPreferences.getPreferences(activity,
                        "radicals_module_prefs").edit();
                // Radicals uses its own prefixed keys for mode, repetition, list and skill instead
                // of the shared names.
                setupSettings.putInt("radicals_list_selector_list_mode", 7);
                setupSettings.putInt("radicals_repetitive_mode", 0);
                if (skillAimed == 0) {
                    setupSettings.putLong("radicals_list", -98L);
                    setupSettings.putInt("radicals_skill_aimed", 0);
                } else {
                    setupSettings.putLong("radicals_list", -99L);
                    setupSettings.putInt("radicals_skill_aimed", 1);
                }
                setupSettings.commit();
                i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(activity,
                        com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Setup.class);
                break;
            default:
                return false;
        }

        if (i == null)
            return false;
        else {
            activity.startActivity(i);
            // The caller is finished right after the start, so it leaves the back stack once Setup
            // is launched.
            activity.finish();
            return true;
        }
    }

}
