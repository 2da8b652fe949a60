package app.phrasedetail;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Utility helper to show {@link PhraseDetailFragment} instances.
 */
public abstract class PhraseDetailsHelper {
    /** Create and show the phrases detailed dialog if not already showing. */
    public static void showPhraseDetails(FragmentManager manager, Bundle args) {
        // Callers may pass a null manager, and then nothing is shown.
        if (manager == null) {
            return;
        }

        // The tag checked here is the same one passed to showNow below, so the two must change
        // together. Together they keep a second copy of this dialog from being added.
        if (manager.isStateSaved() || manager.findFragmentByTag("fragment_dorbeno_detailed") != null) {
            return;
        }

        try {
            PhraseDetailFragment dialog = new PhraseDetailFragment();
            dialog.setArguments(args);
            // showNow commits synchronously, so the tag lookup above sees this dialog on the next
            // call.
            dialog.showNow(manager, "fragment_dorbeno_detailed");
        } catch (IllegalStateException e) {
            Log.w("DorbenoDetailsDialog", "Unable to show dorbeno details dialog.", e);
        }
    }

    /** Show a dialog with the supplied arguments. */
    public static void showDialog(FragmentManager manager, Bundle args) {
        showPhraseDetails(manager, args);
    }

    /** Show a dialog on the UI thread if possible. */
    public static void showDialogOnUiThread(final FragmentActivity activity, Bundle args) {
        // Unlike showDialog, null arguments skip the dialog entirely.
        if (activity == null || args == null) {
            return;
        }

        // The bundle is copied before posting, so caller changes made before the runnable runs do
        // not reach the dialog.
        final Bundle copy = new Bundle(args);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDialog(activity.getSupportFragmentManager(), copy);
            }
        });
    }
}
