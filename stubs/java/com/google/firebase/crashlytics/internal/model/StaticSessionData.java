// Stand-in for Firebase Crashlytics' StaticSessionData (com.google.firebase:firebase-crashlytics),
// which no registry here serves: the app, OS and device data of a session, here only passed along.
package com.google.firebase.crashlytics.internal.model;

public abstract class StaticSessionData {
}
