/*
 * Each call counts one launch in shared preferences and shows the dialog on every tenth counted
 * launch; the new count is stored before the check, so it keeps growing across launches. Once the
 * rated flag is 1 or the never flag is set, calls return at once without counting.
 */
package com.dorrevio.android.jasensei.common.rating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.dorrevio.android.jasensei.R;

import app.menudialogs.RateAppDialogFragment;
import app.prefs.AppPreferences;

/**
 * Asks the user to rate the app once the app has been opened often enough. The prompt stops once
 * the store link was clicked or the user said never.
 */
public class RatingDialog {

    public static final String PREFS_NAME = "application_prefs";
    public static final String KEY_LAUNCH_COUNT = "rating_launch_count";
    public static final String KEY_NEVER = "rating_never";
    public static final String KEY_RATED = "rate_google_play_link_cliked";
    public static final int LAUNCHES_BEFORE_PROMPT = 10;

    private RatingDialog() {
    }

    /**
     * Counts this launch and shows the prompt every LAUNCHES_BEFORE_PROMPT launches.
     */
    public static void showIfNeeded(final Activity activity, String message) {
        final SharedPreferences prefs = AppPreferences.getPreferences(activity, PREFS_NAME);
        if (prefs == null) {
            return;
        }
        // KEY_RATED is read as an int and compared with 1; this class never writes it.
        if (prefs.getInt(KEY_RATED, 0) == 1 || prefs.getBoolean(KEY_NEVER, false)) {
            return;
        }
        int launches = prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCH_COUNT, launches).apply();
        // With LAUNCHES_BEFORE_PROMPT at 10, launches 10, 20 and 30 show the dialog, while
        // launches 1 to 9 and 11 to 19 return here.
        if (launches % LAUNCHES_BEFORE_PROMPT != 0) {
            return;
        }

        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.rating_rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RateAppDialogFragment.openStore(activity, "prompt");
                    }
                })
                .setNeutralButton(R.string.rating_later, null)
                .setNegativeButton(R.string.rating_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Never is the only button that writes a flag; later just closes the
                        // dialog, so the prompt comes back ten launches on, and rate now opens the
                        // store without writing anything here.
                        prefs.edit().putBoolean(KEY_NEVER, true).apply();
                    }
                })
                .show();
    }
}
