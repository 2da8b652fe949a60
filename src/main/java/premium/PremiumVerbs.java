package premium;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import app.prefs.AppPreferences;
import app.verb.ReviewIdLists;

/**
 * Which verbs and conjugations the conjugate quiz offers: the conjugation codes open without
 * premium, the verbs a premium user is quizzed on, and the conjugations picked for the quiz.
 */
public class PremiumVerbs {

    /**
     * Conjugation codes open to every user; the others are for premium users.
     */
    public static final ArrayList<String> freeCodes = new ArrayList<>();
    static {
        freeCodes.add("PRESENT_AFFIRMATIVE_PLAIN");
    }

    /**
     * The codes that the conjugation dialog lets a user without premium pick: the free ones.
     */
    public static final ArrayList<String> premiumVerbCodes = freeCodes;

    /**
     * Ids of the verbs a premium user is quizzed on.
     */
    public static final ArrayList<Long> premiumVerbIds = new ArrayList<>();
    static {
        for (Object id : ReviewIdLists.copyPrimaryIds()) {
            premiumVerbIds.add(((Integer) id).longValue());
        }
    }

    /**
     * Conjugation codes picked for the quiz.
     */
    public static final ArrayList<String> selectedVerbCodes = new ArrayList<>();

    /**
     * Stores the picked codes, comma separated, in the verbs module preferences.
     */
    public static void saveSelection(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "verbs_module_prefs");
        prefs.edit().putString("verbs_quiz_conjugate_selected_codes", TextUtils.join(",", selectedVerbCodes)).apply();
    }
}
