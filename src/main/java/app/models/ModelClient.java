package app.models;

import e8.j_2;

/**
 * Asks whether a model is downloaded and starts its download under given conditions.
 */
public interface ModelClient {
    j_2 isModelDownloaded(rb.c_2 model);
    j_2 download(rb.c_2 model, rb.b_2 conditions);
}
