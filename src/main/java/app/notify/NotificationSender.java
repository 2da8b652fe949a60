/*
 * Builds and posts two notifications. One is a limited-time premium discount whose action button
 * opens the purchase screen. The other is a progress-review reminder whose tap opens the main menu
 * with a flag asking for the review dialog. Each method builds a PendingIntent, fills a
 * NotificationCompat.Builder, and hands the built Notification to postNotification under a fixed
 * id. postNotification turns any RuntimeException from notify into a log entry, a Crashlytics
 * report and a false result; the promo method returns that result, while the review method only
 * logs it.
 */
package app.notify;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.services.UserProgressNotificationService;

import app.display.UiUtils;

import androidx.core.content.ContextCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * Declared abstract and holding only static methods, so it is used without creating instances.
 */
public abstract class NotificationSender
{
    /*
     * Notification to call user attention about a limited time promotion for the premium version
     */
    public static boolean showPromoNotification(Context p_context, int p_rate)
    {
        Intent buy_intent;
        PendingIntent buy_pending_intent;
        NotificationCompat.Builder notification;

        // The application context outlives any Activity, so the intents and the builder do not
        // keep a calling Activity alive.
        p_context = p_context.getApplicationContext();

        // Action button
        buy_intent = new Intent(p_context, BuyGooglePlay2025.class);
        buy_intent.putExtra("action", "buy_now");
        buy_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Sets the Activity to start in a new, empty task
        if(UiUtils.isAtLeastS())
        {
            // Android 12 and later require every PendingIntent to declare its mutability, hence
            // FLAG_IMMUTABLE here. The other branch uses FLAG_UPDATE_CURRENT, which overwrites the
            // extras of an already existing matching PendingIntent with these.
            buy_pending_intent = PendingIntent.getActivity(
                    p_context,
                    0,
                    buy_intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            buy_pending_intent = PendingIntent.getActivity(
                    p_context,
                    0,
                    buy_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // With p_rate 30, the text reads "-30% " followed by the string resource, and the expanded
        // style reads "-30%! " followed by the long text. The buy intent is attached only to the
        // action button, not as the content intent. The timeout is 129,600,000 ms, which is within
        // int range. The vibration array means wait 0, then 1000 ms on, 500 off, 1000 on.
        // VISIBILITY_PRIVATE hides the content on a secure lock screen. Posting again under id 1
        // replaces a promo still shown.
        notification = new NotificationCompat.Builder(p_context, "notification_channel_commercial")
                .setContentTitle("⚡ " + p_context.getString(R.string.deal_premium_notification_title))
                .setContentText("-" + p_rate + "% " + p_context.getString(R.string.deal_premium_notification_text)) // general text
                .addAction(R.drawable.ic_arrow_right,
                        p_context.getString(R.string.deal_premium_notification_action_button).toUpperCase(),
                        buy_pending_intent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory("promo")
                .setTimeoutAfter(36 * 60 * 60 * 1000) // timeout: 36 hours
                .setStyle(new NotificationCompat.BigTextStyle().bigText(
                        "-" + p_rate + "%! " + p_context.getString(R.string.deal_premium_notification_text_long)))
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setVibrate(new long[]{0, 1000, 500, 1000});

        // icon - status bar
        notification.setSmallIcon(R.drawable.ic_notification_colored);

        // Build notification, pass it to the Notification Manager, push notification for user attention
        return NotificationSender.postNotification(NotificationManagerCompat.from(p_context), 1, notification.build());
    }

    /**
     * Failure to post is never returned to the caller, only logged. The fixed id 2 means a new
     * reminder replaces one still on screen.
     */
    public static void showReviewNotification(Context p_context)
    {
        Intent buy_intent;
        PendingIntent buy_pending_intent;

        p_context = p_context.getApplicationContext();
        NotificationCompat.Builder notification;

        // Tap action
        buy_intent = new Intent(p_context, MainMenuActivity.class);
        buy_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        buy_intent.putExtra("force_progress_review_dialog", true);
        // Sets the Activity to start in a new, empty task
        if(UiUtils.isAtLeastS())
        {
            buy_pending_intent = PendingIntent.getActivity(
                    p_context,
                    0,
                    buy_intent,
                    PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            // With flags 0, an already existing matching PendingIntent is reused unchanged, old
            // extras included.
            buy_pending_intent = PendingIntent.getActivity(
                    p_context,
                    0,
                    buy_intent,
                    0);
        }

        Uri sound_uri;
        // On Android 8 and later, the channel's own settings decide sound, vibration and
        // importance, so this sound, the vibration pattern and the priority below only take effect
        // on older systems. setAutoCancel removes the notification once it is tapped.
        sound_uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build the basic part of the notification
        notification = new NotificationCompat.Builder(p_context, "notification_channel_review_alert")
                .setColor(ContextCompat.getColor(p_context, R.color.ja_red))
                .setContentTitle(p_context.getString(R.string.notification_review_title))
                .setContentText(p_context.getString(R.string.notification_review_text))
                .setContentIntent(buy_pending_intent)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory("reminder")
                .setTimeoutAfter(23 * 60 * 60 * 1000) // 23 hours
                .setSound(sound_uri) // notification sound
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000}) // vibration pattern in ms
                .setStyle(new NotificationCompat.BigTextStyle().bigText(p_context.getString(R.string.notification_review_big_text)))
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

        // icon - status bar
        notification.setSmallIcon(R.drawable.ic_notification_colored);

        // Build notification, pass it to the Notification Manager, push notification for user attention
        NotificationManagerCompat notification_manager = NotificationManagerCompat.from(p_context);
        // Logged before posting so the debug log shows whether the user has turned notifications
        // off, in which case the reminder is not displayed even if posting succeeds.
        UserProgressNotificationService.logDebug("notifyJaUserProgress() notificationsEnabled="
                + notification_manager.areNotificationsEnabled());
        // The success message appears only when notify returned without throwing; a false result
        // leaves only the error log written by postNotification.
        if (NotificationSender.postNotification(notification_manager,
                2,
                notification.build()))
        {
            UserProgressNotificationService.logDebug("notifyJaUserProgress() notification posted id=2");
        }
    }

    /**
     * Shared by both notification methods. Any RuntimeException from notify, including
     * SecurityException since it is one, is caught, logged, forwarded to recordException, and
     * reported as false instead of propagating.
     */
    public static boolean postNotification(NotificationManagerCompat p_notification_manager,
                                           int p_notification_id,
                                           Notification p_notification)
    {
        try
        {
            p_notification_manager.notify(p_notification_id, p_notification);
            return true;
        }
        catch (RuntimeException p_exception)
        {
            Log.e(
                    "JaNotificationSender",
                    "Unable to post notification id=" + p_notification_id,
                    p_exception);
            NotificationSender.recordException(p_exception);
            return false;
        }
    }

    /**
     * Forwards a posting failure to Crashlytics. A RuntimeException thrown by the reporting step
     * itself, for instance when Firebase is not initialized in the process, is logged instead of
     * reaching postNotification's caller.
     */
    public static void recordException(RuntimeException p_exception)
    {
        try
        {
            FirebaseCrashlytics.getInstance().recordException(p_exception);
        }
        catch (RuntimeException p_reporting_exception)
        {
            Log.e(
                    "JaNotificationSender",
                    "Unable to record notification exception",
                    p_reporting_exception);
        }
    }
}
