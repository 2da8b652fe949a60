/*
 * Runs a once-per-day refresh for one quiz table: checkDailyUpdate stores the context and progress
 * flag in the public fields, asks checkPending whether legacy rows still await migration, and
 * reads or creates the table's row in SrsCron. When the stored day differs from today, it passes
 * the day gap to updateInBackground. That method calls updateIntervalles and, if asked,
 * applyUpdate on a new thread, with or without a blocking progress dialog. applyUpdate and
 * checkPending keep the per-table migration flag in AppPreferences in step with the remaining
 * legacy count.
 */
package quiz.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.view.Window;

import com.dorrevio.android.jasensei.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.database.SrsCron;
import app.prefs.AppPreferences;
import srs.QuizItem;

public class DailyUpdateChecker {
    public Context context;
    public boolean showProgress;

    /**
     * Runs on the worker thread and returns silently if context was never set. The flag comes from
     * the count taken after the migration call, so any remaining rows store false: a count of 3
     * stores false, and the next checkPending call reports work again.
     */
    public final void applyUpdate(final QuizItem quizItem) {
        if (context == null || quizItem == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        quizItem.migrateLegacyRowsToNextDue();
        int pendingReviews = quizItem.countLegacyRowsPendingNextDueMigration();
        boolean migrationDone = (pendingReviews == 0);
        AppPreferences.setMigrationDone(appContext, quizItem.tableName(), migrationDone);
    }

    /**
     * Reads the context and showProgress fields, so checkDailyUpdate or the caller must set them
     * first. An increment of 0 skips updateIntervalles. Exceptions from either step are printed
     * and swallowed, and the caller gets no result back.
     */
    public void updateInBackground(final QuizItem quizItem, final int increment, final boolean applyPendingAfterUpdate) {
        if (showProgress) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setMessage(context
                    .getString(R.string.updating_quiz_progress));
            progressDialog.show();
            // The dialog cannot be cancelled and is dismissed in finally, so it closes even when
            // the update throws.
            progressDialog.setCancelable(false);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (increment > 0) {
                            quizItem.updateIntervalles(increment);
                        }
                        if (applyPendingAfterUpdate) {
                            applyUpdate(quizItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        progressDialog.dismiss();
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (increment > 0) {
                            quizItem.updateIntervalles(increment);
                        }
                        if (applyPendingAfterUpdate) {
                            applyUpdate(quizItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Returns true while any legacy rows remain for this table. At zero it stores the flag as true
     * if it was not already set. While rows remain, the stored flag is not consulted.
     */
    public final boolean checkPending(QuizItem quizItem) {
        if (context == null || quizItem == null) {
            return false;
        }
        Context appContext = context.getApplicationContext();
        String moduleKey = quizItem.tableName();
        boolean migrationDone = AppPreferences.isMigrationDone(appContext, moduleKey);

        int pendingReviews = quizItem.countLegacyRowsPendingNextDueMigration();
        if (pendingReviews == 0) {
            if (!migrationDone) {
                AppPreferences.setMigrationDone(appContext, moduleKey, true);
            }
            return false;
        }
        return true;
    }

    public void checkDailyUpdate(Context context, QuizItem quizItem,
                                 SrsCron quizCron, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress;

        boolean updatePending = checkPending(quizItem);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dateNow = new Date();

        // A null cursor skips all the work below, including any pending migration.
        Cursor cursor = quizCron.findByModule(quizItem.tableName());
        if (cursor != null)
            cursor.moveToFirst();
        // After the insert, the empty cursor is closed and the query repeated so the new row can
        // be read.
        if (cursor != null && cursor.getCount() == 0) {
            // no entry for this module yet, so one is added
            quizCron.insertModule(quizItem.tableName());
            cursor.moveToFirst();
            cursor.close();
            cursor = quizCron.findByModule(quizItem.tableName());
        }
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            ModuleUpdateRecord moduleUpdateRecord = new ModuleUpdateRecord(cursor);
            String lastUpdate = moduleUpdateRecord.getLastUpdate();
            String dateNowString = sdf.format(dateNow);
            if (!lastUpdate.equals(dateNowString)) {
                int daysInterval = 0;
                // number of days since the last update
                Date from = null;
                try {
                    from = sdf.parse(lastUpdate);
                    Date to = sdf.parse(dateNowString);
                    // Both parsed dates are local midnights, so the rounded difference counts
                    // calendar days. A parse failure leaves 0.
                    daysInterval = (int) Math.round((to.getTime() - from.getTime()) / (double) (24 * 60 * 60 * 1000));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // A stored day after today gives a negative gap, such as -2, which is flipped to 2
                // so intervals still advance.
                if (daysInterval < 0)
                    daysInterval *= -1;
                if (daysInterval > 0) {
                    updateInBackground(quizItem, daysInterval, updatePending);
                } else if (updatePending) {
                    updateInBackground(quizItem, 0, true);
                }
                // Today's date is written at once, before the background thread finishes, so a
                // second call on the same day only reaches the pending-migration branch.
                quizCron.updateLastUpdate(moduleUpdateRecord.getRecordId(), dateNowString);
            } else if (updatePending) {
                updateInBackground(quizItem, 0, true);
            }
        }
        if (cursor != null)
            cursor.close();
    }
}
