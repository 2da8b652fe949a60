/*
 * A WorkManager job that, for users who are not premium, fetches a remote config entry and shows a
 * promotional notification with a discount percentage. Control runs from the premium and network
 * checks, through the remote fetch and JSON parsing, to the notification sender. Each exit maps to
 * success, retry or failure for WorkManager's scheduling.
 */
package com.dorrevio.android.jasensei.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationManagerCompat;
import app.export.RemoteManager;
import app.notify.NotificationSender;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class PremiumDealNotificationService extends Worker {

    public PremiumDealNotificationService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        // Premium users get no deal, so the job ends as successful without fetching anything.
        if (JaSenseiApplication.isPremium(getApplicationContext())) {
            return Result.success();
        } else if (!JaSenseiApplication.isNetworkAvailable(getApplicationContext())) {
            // With no network, retry asks WorkManager to run the job again later instead of
            // failing it.
            return Result.retry();
        }

        try{
            JSONObject remoteConfig = RemoteManager.fetchMessages(getApplicationContext(), "d9Tk7dme59pSqalMeZgN");
            // A null config, an absent or false "etat" flag, or a missing "message" fails the job
            // with no retry. A non-boolean "etat" throws JSONException, which also fails it.
            if (remoteConfig == null || !remoteConfig.has("etat") || !remoteConfig.getBoolean("etat") || !remoteConfig.has("message")) {
                return Result.failure();
            }

            // The "message" value is a JSON string parsed into its own object. Invalid JSON lands
            // in the JSONException branch below.
            JSONObject notificationMessage = new JSONObject(remoteConfig.getString("message"));

            // The notification is shown only when pctRate is present and notifications are enabled
            // for the app. Otherwise the job fails.
            if (notificationMessage.has("pctRate") && NotificationManagerCompat.from(getApplicationContext()).areNotificationsEnabled()) {
                NotificationSender.showPromoNotification(getApplicationContext(), notificationMessage.getInt("pctRate"));
                return Result.success();
            } else {
                return Result.failure();
            }
        }catch (JSONException e) {
            //probably because the remote couldn't be read correctly => remote config value malformed, not retrying
            Log.e("Worker", "JSON parsing error in PremiumDealNotificationService, pctRate in remote database probably malformed: " + e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return Result.failure();
        }catch (Exception e) {
            Log.e("Worker", "Unexpected error in PremiumDealNotificationService: " + e.getMessage(), e);
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            return Result.retry();
        }
    }

}
