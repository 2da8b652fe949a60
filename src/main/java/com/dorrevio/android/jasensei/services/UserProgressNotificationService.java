/*
 * WorkManager worker with static helpers that schedule and cancel it under one unique work name. o
 * computes the delay to the next saved time and enqueues a daily periodic request that replaces
 * any earlier one, and p cancels that work. Each run of doWork sums the items due today in the
 * enabled modules through countDue, which closes each store it is given, and posts a notification
 * only when the sum is positive.
 */
package com.dorrevio.android.jasensei.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.database.PhrasesTrackingDb;
import app.database.KanaTrackingDb;
import app.database.KanjiTrackingQuery;
import app.database.RadicalDao;
import app.database.SrsRepository;
import app.database.VocabularyTrackingDao;
import app.notify.NotificationSender;
import app.prefs.AppPreferences;

/**
 * Daily study reminder. Runs once a day at the time chosen in the progress screen
 * ("user_progress_notify_time_hours" / "_minutes", 18:10 by default) and posts the review
 * notification when one of the ticked modules has items due today.
 */
public class UserProgressNotificationService extends Worker {

    public static final String TAG = "UserProgressNotify";
    /**
     * Shared by o and p, so the cancel reaches the work that the schedule enqueued.
     */
    public static final String WORK_NAME = "user_progress_notification";

    public UserProgressNotificationService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    /** Cancels the scheduled reminder. */
    public static void p(Context context) {
        WorkManager.getInstance(context.getApplicationContext()).cancelUniqueWork(WORK_NAME);
        logDebug("reminder cancelled");
    }

    /** Schedules the reminder every day at the saved time, starting at its next occurrence. */
    public static void o(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, prefs.getInt("user_progress_notify_time_hours", 18));
        next.set(Calendar.MINUTE, prefs.getInt("user_progress_notify_time_minutes", 10));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // If the time today has already passed or is now, the first run moves to tomorrow; e.g. at
        // 19:00 with 18:10 saved, the delay is about 23 h 10 min.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_YEAR, 1);
        }
        long delay = next.getTimeInMillis() - System.currentTimeMillis();
        // After the first delay the work repeats once a day, but WorkManager may run each
        // occurrence later than the exact time.
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(UserProgressNotificationService.class, 1, TimeUnit.DAYS)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build();
        // REPLACE drops any reminder already scheduled, so calling o again after the time changes
        // reschedules instead of adding a second one.
        WorkManager.getInstance(context.getApplicationContext())
                .enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, request);
        logDebug("reminder scheduled in " + delay + " ms");
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SharedPreferences prefs = AppPreferences.getPreferences(context, "application_prefs");
        int due = 0;
        // A module counts unless its switch is saved as false; a missing setting means it is
        // enabled.
        if (prefs.getBoolean("user_progress_notify_kana", true)) {
            due += countDue(new KanaTrackingDb(context).open3());
        }
        if (prefs.getBoolean("user_progress_notify_kanji", true)) {
            due += countDue(new KanjiTrackingQuery(context).withDatabase());
        }
        if (prefs.getBoolean("user_progress_notify_radicals", true)) {
            due += countDue(new RadicalDao(context).open6());
        }
        if (prefs.getBoolean("user_progress_notify_vocabulary", true)) {
            due += countDue(new VocabularyTrackingDao(context).open2());
        }
        if (prefs.getBoolean("user_progress_notify_dorbeno", true)) {
            due += countDue(new PhrasesTrackingDb(context).open4());
        }
        logDebug("doWork() items due=" + due);
        // One notification is posted for the total; nothing is posted when no item is due.
        if (due > 0) {
            NotificationSender.showReviewNotification(context);
        }
        // Success is returned even when nothing was due, so the periodic work keeps its schedule.
        return Result.success();
    }

    /** Items of both competences due today; the repository is closed afterwards. */
    public static int countDue(SrsRepository repository) {
        int count = 0;
        try {
            // Competences 0 and 1 are both counted, so an item listed as due for both adds two.
            for (int competence = 0; competence <= 1; competence++) {
                Cursor cursor = repository.fetchElementsToReviewToday2(competence);
                // A null cursor counts as zero.
                if (cursor != null) {
                    count += cursor.getCount();
                    cursor.close();
                }
            }
        } finally {
            // The finally closes the repository even when a fetch throws, so every store opened in
            // doWork is released.
            repository.close();
        }
        return count;
    }
}
