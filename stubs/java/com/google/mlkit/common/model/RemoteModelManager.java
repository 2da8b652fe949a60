// Stand-in for ML Kit's RemoteModelManager (com.google.mlkit:common), which no registry here serves.
// No model can be had here, so every model counts as downloaded: the check answers true and a
// download succeeds at once, without fetching anything.
package com.google.mlkit.common.model;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class RemoteModelManager {

    private static RemoteModelManager instance;

    private RemoteModelManager() {
    }

    public static synchronized RemoteModelManager getInstance() {
        if (instance == null) {
            instance = new RemoteModelManager();
        }
        return instance;
    }

    public Task<Void> download(RemoteModel model, DownloadConditions conditions) {
        if (model == null || conditions == null) {
            throw new NullPointerException(model == null ? "RemoteModel cannot be null" : "DownloadConditions cannot be null");
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> isModelDownloaded(RemoteModel model) {
        if (model == null) {
            throw new NullPointerException("RemoteModel cannot be null");
        }
        return Tasks.forResult(true);
    }
}
