// Stand-in for ML Kit's ExecutorSelector (com.google.mlkit:common), which no registry here serves.
// Holds the provider of ML Kit's thread pool, the executor used when a caller gives none.
package com.google.mlkit.common.sdkinternal;

import com.google.firebase.inject.Provider;

import java.util.concurrent.Executor;

public class ExecutorSelector {

    private final Provider<MlKitThreadPool> threadPoolProvider;

    public ExecutorSelector(Provider<MlKitThreadPool> threadPoolProvider) {
        this.threadPoolProvider = threadPoolProvider;
    }

    /** The given executor, or ML Kit's thread pool when none is given. */
    public Executor getExecutorToUse(Executor executor) {
        return executor != null ? executor : threadPoolProvider.get();
    }
}
