package com.dorrevio.android.jasensei.modules.options.activities;

import android.view.View;

/**
 * Restore button: marks the screen as restoring, shows the wait dialog and adds the saved counts
 * on a worker thread; then the dialog goes and, when the restore went through, the "finished" area
 * replaces the button.
 */
public class StartRestoreListener implements View.OnClickListener {

    private final RestoreStats activity;

    public StartRestoreListener(RestoreStats activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        RestoreStats.startRestoring(activity);
        RestoreStats.showProgressDialog(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean[] done = {false};
                try {
                    activity.restoreStats();
                    done[0] = true;
                } finally {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RestoreStats.dismissProgressDialog(activity);
                            if (done[0]) {
                                activity.restoreButton.setVisibility(View.GONE);
                                activity.installOkLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }).start();
    }
}
