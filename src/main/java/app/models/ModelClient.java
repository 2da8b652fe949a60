/*
 * Declares checking whether a RemoteModel is downloaded and downloading it under
 * DownloadConditions, both returning Tasks.
 */
package app.models;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.common.model.RemoteModel;

import app.model.remote.DownloadConditions;

public interface ModelClient {
    Task isModelDownloaded(RemoteModel model);
    Task download(RemoteModel model, DownloadConditions conditions);
}
