/*
 * Abstract handle exposing a Task, a DownloadConditions setter and a readiness check.
 */
package app.models;

import com.google.android.gms.tasks.Task;

public abstract class ModelDownloadTask {
    public abstract Task getTask();
    public abstract void setCallback(app.model.remote.DownloadConditions conditions);
    public abstract boolean isReady();
}
