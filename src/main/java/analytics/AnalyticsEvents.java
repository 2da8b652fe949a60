/*
 * Sends Firebase Analytics events. Each static method does nothing when the context is null;
 * otherwise it fetches the FirebaseAnalytics instance for that context, fills a Bundle of
 * parameters and logs one named event. The app-rate and login events carry flat string parameters.
 * The view, purchase and checkout events share one shape: a single item Bundle wrapped in an
 * "items" array. No state is kept between calls, so the methods can be called in any order.
 */
package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Helpers to log analytics events.
 */
public abstract class AnalyticsEvents {

     /**
     * Use this method to log app rate events.
     *
     * @param context Context to use (e.g. activity).
     * @param source      Where the rating was started from.
     */
     public static void logAppRate(Context context, String source) {
         if (null != context) {
             FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
             if (null != firebaseAnalytics) {
                 Bundle bundle = new Bundle();
                 // The source is stored without any check, so a null source still goes into the
                 // bundle and is passed to logEvent.
                 bundle.putString("source", source);
                 firebaseAnalytics.logEvent("begin_app_rate", bundle);
             }
         }
     }


    public static void logLogin(Context context) {
        if (null != context) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (null != firebaseAnalytics) {
                Bundle bundle = new Bundle();
                // The method parameter is fixed, so no value from the caller reaches the login
                // event.
                bundle.putString("method", "username");
                firebaseAnalytics.logEvent("login", bundle);
            }
        }
    }

    /**
     * Logs a view of the given item.
     */
    public static void logViewItem(Context context, String itemName) {
        if (null != context) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (null != firebaseAnalytics) {
                Bundle bundleItem = new Bundle();
                // Id and name both take itemName, so items in these events are told apart only by
                // their name.
                bundleItem.putString("item_id", itemName);
                bundleItem.putString("item_name", itemName);
                Bundle bundle = new Bundle();
                // The array always holds exactly one Bundle. logPurchase and logBeginCheckout
                // build the same shape, so a change to the item fields belongs in all three
                // methods.
                bundle.putParcelableArray("items", new Bundle[] { bundleItem });

                firebaseAnalytics.logEvent("view_item", bundle);
            }
        }
    }

    /**
     * Logs a purchase of the given item.
     */
    public static void logPurchase(Context context, String itemName) {
        if (null != context) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (null != firebaseAnalytics) {
                Bundle bundleItem = new Bundle();
                bundleItem.putString("item_id", itemName);
                bundleItem.putString("item_name", itemName);
                Bundle bundle = new Bundle();
                bundle.putParcelableArray("items", new Bundle[] { bundleItem });

                firebaseAnalytics.logEvent("purchase", bundle);
            }
        }
    }

    /**
     * Logs the start of the checkout of the given item.
     */
    public static void logBeginCheckout(Context context, String itemName) {
        if (null != context) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (null != firebaseAnalytics) {
                Bundle bundleItem = new Bundle();
                bundleItem.putString("item_id", itemName);
                bundleItem.putString("item_name", itemName);
                Bundle bundle = new Bundle();
                bundle.putParcelableArray("items", new Bundle[] { bundleItem });

                firebaseAnalytics.logEvent("begin_checkout", bundle);
            }
        }
    }
}
