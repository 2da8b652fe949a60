package analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class UserProperties {

    /**
     * Sets a user property to a given value.
     * @param context Context to use (e.g. activity).
     * @param propertyName Name of the property
     * @param propertyValue Value of the property
     */
    public static void setUserProperty(Context context, String propertyName, String propertyValue) {
        // Null or empty names and values are ignored, so passing an empty value cannot clear a
        // property.
        if (null != context && null != propertyName && propertyName.length() > 0
                && null != propertyValue && propertyValue.length() > 0) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            if (null != context && null != firebaseAnalytics) {
                firebaseAnalytics.setUserProperty(propertyName, propertyValue);
            }
        }
    }
}
