// Stand-in for Firebase Crashlytics' CrashlyticsNativeComponent (com.google.firebase:firebase-crashlytics),
// which no registry here serves: the part that records crashes in native code.
package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.model.StaticSessionData;

public interface CrashlyticsNativeComponent {

    boolean hasCrashDataForCurrentSession();

    boolean hasCrashDataForSession(String sessionId);

    void prepareNativeSession(String sessionId, String generator, long startedAtSeconds, StaticSessionData sessionData);

    NativeSessionFileProvider getSessionFileProvider(String sessionId);
}
