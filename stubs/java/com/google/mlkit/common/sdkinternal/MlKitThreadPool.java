// Stand-in for ML Kit's MlKitThreadPool (com.google.mlkit:common), which no registry here serves.
// ML Kit's shared thread pool: the executor that ExecutorSelector hands out when a caller gives none.
package com.google.mlkit.common.sdkinternal;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MlKitThreadPool extends ThreadPoolExecutor {

    public MlKitThreadPool() {
        super(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        allowCoreThreadTimeOut(true);
    }
}
