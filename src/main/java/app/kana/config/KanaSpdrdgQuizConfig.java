/*
 * Holds static quiz state shared by all callers: a question deck, the pool of word and phrase IDs
 * and a seed. prepareQuiz replaces the deck with a freshly filled one, so it must run before
 * getQuestionsManager returns anything useful. The class also shows a locked-level dialog and a
 * premium dialog. It keeps one performance factor per level type in the "kana_module_prefs"
 * preferences. updatePerformanceFactor reads that factor, blends it with the latest result and
 * writes it back.
 */
package app.kana.config;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import app.kana.AdventureStage;
import app.prefs.AppPreferences;
import app.quiz4.QuestionDeck;
import app.quiz4.SpeedReadingQuestion;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public abstract class KanaSpdrdgQuizConfig {
    /**
     * Reassigned by every prepareQuiz call, so code still holding an earlier reference keeps the
     * old deck.
     */
    public static QuestionDeck questionsManager = new QuestionDeck();
    public static ArrayList wordAndPhraseIds = new ArrayList();
    /**
     * Written by prepareQuiz and returned by getQuizSeed.
     */
    public static Long quizSeed = 1L;

    public static void showLevelLockedDialog(FragmentActivity activity) {
        // Nothing is shown for a null or finishing activity, so no dialog is attached to a window
        // that is going away.
        if (activity != null && !activity.isFinishing()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            builder.setTitle(R.string.warning);
            builder.setMessage(R.string.spdrdg_level_locked);
            // The listener is empty, but the dialog still closes because dialog buttons dismiss it
            // after the click.
            builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.show();
        }
    }

    public static void showPremiumDialog(FragmentActivity activity) {
        if (activity != null && !activity.isFinishing()) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
            builder.setTitle(R.string.premium_info);
            builder.setMessage(R.string.ja_sensei_premium_benefits_support);
            builder.setNeutralButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.more_info, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Opens the purchase screen; the dialog closes on its own after the button
                    // click.
                    Intent buyPremiumIntent = new Intent(activity, BuyGooglePlay2025.class);
                    activity.startActivity(buyPremiumIntent);
                }
            });
            builder.show();
        }
    }

    public static QuestionDeck getQuestionsManager() {
        return questionsManager;
    }

    public static Long getQuizSeed() {
        return quizSeed;
    }

    /**
     * Both ends are inclusive, so 1 and 10 pass while 0 and 11 fail.
     */
    public static boolean isValidLevel(long stage) {
        return stage >= 1 && stage <= 10;
    }

    /**
     * Level type 1 maps to the katakana key, 2 to the phrases key and any other value to the
     * hiragana key; an unset key reads as 0.
     */
    public static float getPerformanceFactor(Context context, int levelType) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "kana_module_prefs");
        switch (levelType) {
            case 1:
                return prefs.getFloat("kana_spdrdg_user_performance_factor_katakana", 0f);
            case 2:
                return prefs.getFloat("kana_spdrdg_user_performance_factor_phrases", 0f);
            default:
                return prefs.getFloat("kana_spdrdg_user_performance_factor_hiragana", 0f);
        }
    }

    /**
     * Fills a new deck with questionCount questions, capped at 200, by drawing random IDs from a
     * shuffled copy of the pool. It never reuses any of the last six IDs, and it pairs each ID
     * starting with "w" with a second ID.
     */
    public static void prepareQuiz(long quizSeed, ArrayList wordAndPhraseIDs, int questionCount) {
        // First, initialize the seed and the set of IDs:
        KanaSpdrdgQuizConfig.quizSeed = quizSeed;
        // Only the reference is stored, so later changes to the caller's list show up here too.
        KanaSpdrdgQuizConfig.wordAndPhraseIds = wordAndPhraseIDs;
        if (questionCount > 200) {
            questionCount = 200; //limit quiz to max. 200 questions
        }
        // Second, create and fill a new QuestionsManager:
        questionsManager = new QuestionDeck();
        final Random rand = new Random();
        final LinkedList<String> recentIds = new LinkedList<>();

        // The deck was already replaced above, so a pool of fewer than 10 IDs leaves an empty deck
        // in place rather than the previous quiz.
        if (KanaSpdrdgQuizConfig.wordAndPhraseIds.size() < 10) {
            Log.e("KanaSpdRdgQuizConfig", "Error: The data available in wordAndPhraseIds must include >=" +
                    "10 items to prepare the QuestionsManager");
            return; //do nothing if there are less than 10 questions available
        }
        // Shuffling a copy leaves the order of the stored list untouched.
        final List<String> shuffledWordAndPhraseIDs = new ArrayList<>(KanaSpdrdgQuizConfig.wordAndPhraseIds);
        Collections.shuffle(shuffledWordAndPhraseIDs, rand);

        for (int i = 0; i < questionCount; i++) {
            String candidate;
            // With at least 10 distinct IDs and at most 6 recent ones, some ID is always free, so
            // this retry loop ends.
            do {
                candidate = shuffledWordAndPhraseIDs.get(rand.nextInt(shuffledWordAndPhraseIDs.size()));
            } while (recentIds.contains(candidate)); // avoid recently used IDs

            // IDs starting with "w" get a second ID appended
            String secondId = "";
            // The second ID must differ from the first and must not be recent, so "w12" with "p3"
            // becomes the question ID "w12|p3".
            if (candidate.startsWith("w") && shuffledWordAndPhraseIDs.size() >= 2) {
                do {
                    secondId = shuffledWordAndPhraseIDs.get(rand.nextInt(shuffledWordAndPhraseIDs.size()));
                } while (secondId.equals(candidate) || recentIds.contains(secondId));
                candidate += "|" + secondId;
            }

            SpeedReadingQuestion question = new SpeedReadingQuestion(candidate, "");
            questionsManager.add(question);

            // Keep only the 6 most recent IDs
            Collections.addAll(recentIds, candidate.split("\\|"));
            while(recentIds.size() > 6)
                recentIds.removeFirst();

            //Reshuffle after each full cycle
            if (i % shuffledWordAndPhraseIDs.size() == 0) {
                Collections.shuffle(shuffledWordAndPhraseIDs, rand);
            }
        }

    }

    /**
     * Uses the same level-type-to-key mapping as getPerformanceFactor; apply saves in the
     * background without blocking.
     */
    public static void setPerformanceFactor(Context context, float value, int levelType) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "kana_module_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        switch (levelType) {
            case 1:
                editor.putFloat("kana_spdrdg_user_performance_factor_katakana", value);
                break;
            case 2:
                editor.putFloat("kana_spdrdg_user_performance_factor_phrases", value);
                break;
            default:
                editor.putFloat("kana_spdrdg_user_performance_factor_hiragana", value);
                break;
        }
        editor.apply();
    }

    /**
     * Computes new = ((totalQuestions - qtyMin) / c - 1 ± 1) * 0.05 + 0.95 * previous, where c is
     * the previous factor passed through stage.clampToRange. The sign is plus on the last
     * question. When totalQuestions - qtyMin equals c, the ratio term cancels. A previous factor
     * of 0.1 on the last question then gives 0.05 + 0.095 = 0.145.
     */
    public static float updatePerformanceFactor(Context context, AdventureStage stage,
                                                float totalQuestions, int qtyMin, boolean isLastQuestion) {
        // Running average of the performance factor:
        final float prevFactor = getPerformanceFactor(context, stage.getLevelType());
        final float inertia = 0.95f; // weight of the previous factor

        float newFactor = ((totalQuestions - qtyMin * 1.0f) / stage.clampToRange(prevFactor) - 1.0f
                + (isLastQuestion ? 1.0f : -1.0f)) * 0.05f
                + prevFactor * inertia;

        // Limit to -0.2 .. 0.2
        newFactor = Math.max(-0.2f, Math.min(newFactor, 0.2f));
        setPerformanceFactor(context, newFactor, stage.getLevelType());
        return newFactor;
    }
}
