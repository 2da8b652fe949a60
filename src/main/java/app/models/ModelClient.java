package app.models;

import com.google.android.gms.tasks.Task;

/**
 * Asks whether a model is downloaded and starts its download under given conditions.
 */
public interface ModelClient {
    Task isModelDownloaded(rb.c_2 model);
    Task download(rb.c_2 model, rb.b_2 conditions);
}
