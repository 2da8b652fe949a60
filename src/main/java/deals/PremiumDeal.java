/*
 * Manages a time-limited premium offer whose state lives in the "deal_prefs" preferences: an end
 * time in milliseconds, a proposed flag and two notification flags. proposeDeal and
 * proposeDealWithDuration write the end time, and isDealValid reads it back and passes it, with
 * the current clock and two license checks from StoreLicenses, to the pure isDealActive. A deal
 * counts as running only while the clock is before the stored end and neither premium license is
 * held. Callers get false, 0 or no write when the preferences cannot be obtained, except in the
 * two notification-planned methods.
 */
package deals;

import android.content.Context;
import android.content.SharedPreferences;

import app.export.RemoteManager;
import app.prefs.AppPreferences;

import com.dorrevio.android.jasensei.JaSenseiApplication;

import java.util.concurrent.TimeUnit;

/**
 * Helper that encapsulates the "premium deal" logic.
 */
public abstract class PremiumDeal {
    public static final TimeUnit DEAL_TIME_UNIT = TimeUnit.HOURS;

    /**
     * Returns true only when it wrote a new end time, that is when no deal is currently valid and
     * neither premium license is held, so calling it during a running deal does not extend it.
     */
    public static boolean proposeDeal(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "deal_prefs");
        if (prefs == null) {
            return false;
        }
        //only when no deal is running and no license is already active
        if ((!isDealValid(context) && !StoreLicenses.checkLicense(context, "jasensei_premium")) && !StoreLicenses.checkLicense(context, "jasensei_premium_deal")) {
            long now = System.currentTimeMillis();
            // deal lasts 36 hours
            long timestamp = now + 129600000L;
            // apply() saves asynchronously; the proposed flag is only ever set to 1 in this class,
            // never cleared.
            prefs.edit()
                    .putLong("deal_premium_deal_end_timestamp", timestamp)
                    .putInt("deal_premium_deal_proposed", 1)
                    .apply();
            // The remote activation call is made only when a network is available; otherwise it is
            // skipped and this method does not retry it.
            if (JaSenseiApplication.isNetworkAvailable(context.getApplicationContext())) {
                RemoteManager.sendPremiumDealActivated(context.getApplicationContext());
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike proposeDeal this does not check for a running deal, so it can replace an active end
     * time, and it makes no remote call. Example: durationMillis 3600000 gives an end one hour
     * from now; 0 or a negative value falls back to 36 hours.
     */
    public static boolean proposeDealWithDuration(Context context, long durationMillis) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "deal_prefs");
        if (prefs == null) {
            return false;
        }
        if (!StoreLicenses.checkLicense(context, "jasensei_premium") && !StoreLicenses.checkLicense(context, "jasensei_premium_deal")) {
            if (durationMillis <= 0L) {
                // default duration: 36 hours
                durationMillis = 129600000L;
            }
            long now = System.currentTimeMillis();
            long timestamp = now + durationMillis;
            prefs.edit()
                    .putLong("deal_premium_deal_end_timestamp", timestamp)
                    .putInt("deal_premium_deal_proposed", 1)
                    .apply();
            return true;
        }
        return false;
    }

    /**
     * Returns 0 when the preferences are missing or no deal was ever proposed; any real clock
     * value exceeds 0, so isDealActive then reports no deal.
     */
    public static long getDealEndTimestamp(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "deal_prefs");
        if (prefs == null) {
            return 0L;
        }
        return prefs.getLong("deal_premium_deal_end_timestamp", 0L);
    }

    public static boolean isNotificationSent(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "deal_prefs");
        if (prefs == null) {
            return false;
        }
        return prefs.getInt("deal_premium_deal_notification_sent_once", 0) == 1;
    }

    /**
     * True only when the stored flag equals 1, as written by setNotificationPlanned.
     */
    public static boolean isNotificationPlanned(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "deal_prefs");
        return prefs.getInt("deal_premium_deal_notification_planified", 0) == 1;
    }

    /**
     * The time test is strict: with now 1000 and end 2000 and no license the deal is active, but
     * at now 2000 it is not; holding either license always makes it inactive.
     */
    public static boolean isDealActive(long now, long timestampEnd, boolean isL, boolean isM) {
        return now < timestampEnd && !isL && !isM;
    }

    public static boolean isDealValid(Context context) {
        long now = System.currentTimeMillis();
        long timestamp = getDealEndTimestamp(context);
        boolean isL = StoreLicenses.checkLicense(context, "jasensei_premium");
        boolean isM = StoreLicenses.checkLicense(context, "jasensei_premium_deal");
        return isDealActive(now, timestamp, isL, isM);
    }

    public static void markNotificationSent(Context context) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "deal_prefs");
        if (prefs == null) {
            return;
        }
        prefs.edit().putInt("deal_premium_deal_notification_sent_once", 1).apply();
    }

    /**
     * Stores the boolean as 1 or 0 so isNotificationPlanned can compare the int with 1.
     */
    public static void setNotificationPlanned(Context context, boolean planned) {
        SharedPreferences prefs = AppPreferences.getPreferences(context, "deal_prefs");
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("deal_premium_deal_notification_planified", !planned ? 0 : 1);
        editor.apply();
    }

}
