package com.dorrevio.android.jasensei.common.modules;

import java.io.File;

/** Told by ModuleInstaller's downloader, on the main thread, how the package download goes. */
public interface DownloadListener {

    void onDownloadStarted();

    void onDownloadProgress(int downloaded, int total);

    void onDownloadComplete(File file);
}
