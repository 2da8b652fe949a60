package com.dorrevio.android.jasensei.common.modules;

/** Told by InstallTask, on the main thread, when the install of a downloaded package starts and ends. */
public interface InstallListener {

    void onInstallStarted();

    void onInstallComplete();
}
