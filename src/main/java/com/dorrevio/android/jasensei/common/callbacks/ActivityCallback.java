package com.dorrevio.android.jasensei.common.callbacks;

/** Told by InstallTask when a downloaded package cannot be read, before the install ends. */
public interface ActivityCallback {

    void onInstallFailed();
}
