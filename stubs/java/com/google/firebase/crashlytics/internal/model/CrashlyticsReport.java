// Stand-in for Firebase Crashlytics' CrashlyticsReport (com.google.firebase:firebase-crashlytics),
// which no registry here serves: only its ApplicationExitInfo type, which callers pass around.
package com.google.firebase.crashlytics.internal.model;

public abstract class CrashlyticsReport {

    public abstract static class ApplicationExitInfo {
    }
}
