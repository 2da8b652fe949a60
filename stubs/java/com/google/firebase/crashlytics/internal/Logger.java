// Stand-in for Firebase Crashlytics' internal Logger (com.google.firebase:firebase-crashlytics),
// which no registry here serves. Writes to the Android log under the Crashlytics tag.
package com.google.firebase.crashlytics.internal;

import android.util.Log;

public class Logger {

    public static final String TAG = "FirebaseCrashlytics";

    private static final Logger DEFAULT_LOGGER = new Logger(TAG);

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger() {
        return DEFAULT_LOGGER;
    }

    public void d(String text) {
        if (Log.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, text);
        }
    }

    public void i(String text) {
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, text);
        }
    }
}
