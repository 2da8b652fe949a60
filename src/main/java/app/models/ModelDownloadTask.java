package app.models;

import e8.j_2;

/**
 * Abstract model download exposing its task, download conditions and a readiness flag.
 */
public abstract class ModelDownloadTask {
    public abstract j_2 getTask();
    public abstract void setCallback(rb.b_2 conditions);
    public abstract boolean isReady();
}
