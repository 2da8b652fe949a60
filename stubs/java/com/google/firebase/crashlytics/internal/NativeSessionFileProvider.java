// Stand-in for Firebase Crashlytics' NativeSessionFileProvider (com.google.firebase:firebase-crashlytics),
// which no registry here serves: the files that the native component wrote for one session.
package com.google.firebase.crashlytics.internal;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.File;

public interface NativeSessionFileProvider {

    CrashlyticsReport.ApplicationExitInfo getApplicationExitInto();

    File getBinaryImagesFile();

    File getMetadataFile();

    File getSessionFile();

    File getAppFile();

    File getDeviceFile();

    File getOsFile();
}
