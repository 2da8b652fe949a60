/*
 * Asks for the notification posting permission on Android 13 and later, and waits longer before
 * each repeat prompt after a decline. The dialog decides in onCreateView whether to appear: if the
 * permission is already held, the platform needs none, or the waiting interval since the last
 * decline has not passed, it reports the outcome to its listener and dismisses itself without a
 * view. Otherwise, Later records a decline, and Enable starts the system request; a refusal
 * records a decline and opens an alert that points to app settings. The last prompt time and the
 * decline count are stored together as one "timestamp|count" string in the application
 * preferences, read by shouldShow and written on each decline.
 */
package app.menudialogs;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.display.DialogWindowUtils;
import app.prefs.AppPreferences;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import androidx.core.app.NotificationManagerCompat;

import java.util.concurrent.TimeUnit;

import android.util.Pair;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class NotificationPermissionDialog extends DialogFragment {

    /**
     * Unit for intervalDays; toMillis converts the chosen entry to a duration in milliseconds.
     */
    public static final TimeUnit intervalUnit = TimeUnit.DAYS;
    // Waiting time before asking again, indexed by how many times the prompt was declined
    public static final int[] intervalDays = {2, 4, 7, 13, 15, 20, 30};

    public interface NotificationPermissionListener {
        void onAccepted();
        void onDeclined();
    }

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult to
     * recognise this dialog's request.
     */
    private static final int REQUEST_POST_NOTIFICATIONS = 2001;
    /**
     * Fragment tag that lets showWithForce find an earlier copy and replace it instead of stacking
     * a second one.
     */
    private static final String TAG = "notif_perm";

    public NotificationPermissionListener listener;
    /**
     * When true, shouldShow skips the waiting interval, but the dialog still stays hidden if the
     * permission is held or the platform needs none.
     */
    public boolean forceDisplay = false;

    public static void show(FragmentManager fm, NotificationPermissionListener listener) {
        showWithForce(fm, listener, false);
    }

    public static void showWithForce(
            FragmentManager fm, NotificationPermissionListener listener, boolean forceDisplay) {
        Fragment existing = fm.findFragmentByTag(TAG);
        if (existing != null) {
            // The removal is committed immediately, so the old instance is gone before the new one
            // is added under the same tag.
            fm.beginTransaction().remove(existing).commitNowAllowingStateLoss();
        }
        NotificationPermissionDialog d = new NotificationPermissionDialog();
        d.setListener(listener);
        Bundle args = new Bundle();
        // The flag travels in the arguments and is read back in onCreate, because arguments are
        // restored when the fragment is recreated.
        args.putBoolean("arg_force_display", forceDisplay);
        d.setArguments(args);
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(d, TAG);
        ft.commitAllowingStateLoss();
    }

    public final void setListener(NotificationPermissionListener listener) {
        this.listener = listener;
    }

    public final boolean shouldShow() {
        // Only Android 13 and later without the permission can show the prompt; every other case
        // returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
            if (forceDisplay) {
                return true;
            }
            Pair state = loadShownState();
            long lastShownAt = (long) state.first;
            int shownCount = (int) state.second;

            if (lastShownAt > 0 && shownCount > 0) {
                // The decline count picks the wait: a count of 3 uses index 2, which is 7 days,
                // and a count of 10 is capped at the last index, which is 30 days.
                int intervalIndex = Math.min(shownCount - 1, intervalDays.length - 1);
                long intervalMs = intervalUnit.toMillis(intervalDays[intervalIndex]);
                return System.currentTimeMillis() - lastShownAt >= intervalMs;
            }
            // With no recorded prompt, or a count of zero, the dialog shows at once.
            return true;
        }
        return false;
    }

    public final boolean hasNotificationPermission() {
        if (getContext() == null) {
            return false;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return true;
        }

        // Both conditions are needed, because the runtime permission can be granted while the user
        // has still switched notifications off for the app.
        return requireContext().checkSelfPermission(
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
                && NotificationManagerCompat.from(requireContext()).areNotificationsEnabled();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        forceDisplay = args != null && args.getBoolean("arg_force_display", false);
        // The user has to choose a button, because back presses and outside taps do not close the
        // dialog.
        setCancelable(false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning null here means no dialog content is shown: the listener is told whether
        // notifications are usable, and the fragment is removed.
        if (!shouldShow()) {
            if (listener != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    listener.onAccepted();
                } else if (hasNotificationPermission()) {
                    listener.onAccepted();
                } else {
                    listener.onDeclined();
                }
            }
            dismissAllowingStateLoss();
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_main_notification_permission, container, false);

        MaterialButton later = v.findViewById(R.id.button_later);
        later.setOnClickListener(this::onLaterClicked);

        MaterialButton enable = v.findViewById(R.id.button_enable);
        enable.setOnClickListener(this::onEnableClicked);

        return v;
    }

    private void onLaterClicked(View v) {
        Pair state = loadShownState();
        // Later counts as a decline, and the current time plus the higher count push the next
        // prompt further out.
        saveShownState(System.currentTimeMillis(), (int) state.second + 1);
        if (listener != null) {
            listener.onDeclined();
        }
        dismissAllowingStateLoss();
    }

    private void onEnableClicked(View v) {
        requestPermission();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_POST_NOTIFICATIONS) {
            // If the fragment lost its context while the system prompt was open, the result is
            // treated as a decline.
            if (getContext() == null) {
                if (listener != null) {
                    listener.onDeclined();
                }
                dismissAllowingStateLoss();
                return;
            }
            // Acceptance needs both the granted result and notifications enabled for the app, the
            // same test as hasNotificationPermission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()) {
                if (listener != null) {
                    listener.onAccepted();
                }
                dismissAllowingStateLoss();
            } else {
                Pair state = loadShownState();
                saveShownState(System.currentTimeMillis(), (int) state.second + 1);
                // The listener hears the outcome from the Settings or Cancel button, or declined
                // when the alert is cancelled. Closing the alert in any way also dismisses this
                // fragment through onDismissed.
                showDeniedDialog();
            }
        }
    }

    public final void showDeniedDialog() {
        // Without a context or attachment the alert cannot be built, so the outcome is reported as
        // declined and the fragment closes.
        if (getContext() == null || !isAdded()) {
            if (listener != null) {
                listener.onDeclined();
            }
            dismissAllowingStateLoss();
            return;
        }

        // Cancelling the alert goes to the same handler as its Cancel button, so the listener
        // hears declined either way.
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.notifications_deactivated)
                .setMessage(R.string.notifications_instructions_enable)
                .setPositiveButton(getString(R.string.menu_settings), this::onSettingsClicked)
                .setNegativeButton(getString(R.string.cancel_label), this::onCancelClicked)
                .setOnCancelListener(d -> onCancelClicked(d, DialogInterface.BUTTON_NEGATIVE))
                .setOnDismissListener(this::onDismissed)
                .show();
    }

    public final void onSettingsClicked(DialogInterface d, int which) {
        openAppSettings();
    }

    public final void onCancelClicked(DialogInterface d, int which) {
        if (listener != null) {
            listener.onDeclined();
        }
    }

    public final void onDismissed(DialogInterface d) {
        dismissAllowingStateLoss();
    }

    public final void openAppSettings() {
        if (getContext() == null || !isAdded()) {
            if (listener != null) {
                listener.onDeclined();
            }
            dismissAllowingStateLoss();
            return;
        }

        // Opens this app's system details screen so the user can turn notifications on by hand.
        Intent i = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + requireContext().getPackageName()));
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // Declined is reported even after opening settings, because the dialog cannot observe what
        // the user changes there.
        if (listener != null) {
            listener.onDeclined();
        }
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() != null) {
            // Smaller screens use 93 percent of the width and large screens use 40 percent.
            if (!getActivity().getResources().getBoolean(R.bool.screen_is_large)) {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
            } else {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
            }
        }
    }

    public final SharedPreferences getPrefs() {
        // The prompt state is kept in the preferences file named application_prefs.
        return AppPreferences.getPreferences(getActivity(), "application_prefs");
    }

    /**
     * Returns a Pair holding the last prompt time as a Long and the decline count as an Integer,
     * and callers cast the raw Pair to match. A missing value, or one without the separator, gives
     * (0, 0), so the dialog shows; a part that cannot be parsed falls back to 0, and a negative
     * count is raised to 0.
     */
    public final Pair loadShownState() {
        String raw = getPrefs().getString("notifications_intervals", null);

        if (raw != null && raw.contains("|")) {
            String[] parts = raw.split("\\|");
            long lastShown = 0;
            int shownCount = 0;
            try {
                lastShown = Long.parseLong(parts[0]);
            } catch (NumberFormatException e) {
                // ignore
            }
            try {
                shownCount = Math.max(0, Integer.parseInt(parts[1]));
            } catch (NumberFormatException e) {
                // ignore
            }
            return new Pair(lastShown, shownCount);
        }

        return new Pair(0L, 0);
    }

    public final void saveShownState(long timestamp, int count) {
        // The count is clamped to between 0 and intervalDays.length, so 7 at most; for example,
        // saving a count of 9 stores 7, which still selects the last, 30-day interval.
        String cleaned = timestamp + "|" + Math.max(0, Math.min(count, intervalDays.length));
        getPrefs().edit().putString("notifications_intervals", cleaned).apply();
    }

    public final void requestPermission() {
        // Before Android 13, notifications need no runtime permission, so the request counts as
        // accepted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            if (listener != null) {
                listener.onAccepted();
            }
            dismissAllowingStateLoss();
            return;
        }
        requestPermissions(new String[] {Manifest.permission.POST_NOTIFICATIONS}, REQUEST_POST_NOTIFICATIONS);
    }
}
