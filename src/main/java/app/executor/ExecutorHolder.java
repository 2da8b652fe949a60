/*
 * Provides a process-wide, swappable factory for executor services, plus a default factory that
 * builds fixed-size thread pools whose idle threads expire. Callers fetch the current factory
 * through getProvider. Because provider is public, static and volatile, a replacement assigned on
 * one thread is seen by later reads on other threads.
 */
package app.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorHolder {
    public static final ExecutorFactory defaultProvider = new DefaultExecutorProvider();
    public static volatile ExecutorFactory provider = defaultProvider;

    public static ExecutorFactory getProvider() {
        return provider;
    }

    public static class DefaultExecutorProvider implements ExecutorFactory {

        @Override
        public ExecutorService createExecutor(ThreadFactory threadFactory, ThreadPriority suppressTracker) {
            return createPool(1, threadFactory, suppressTracker);
        }


        public ExecutorService createPool(int corePoolSize,
                                   ThreadFactory threadFactory,
                                   ThreadPriority suppressTracker) {
            // Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
            // past corePoolSize and extra tasks wait in the queue.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(
                    corePoolSize,
                    corePoolSize,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(),
                    threadFactory
            );
            // Core threads also exit after 60 seconds idle, so an idle pool holds no threads and a
            // new one starts on the next task.
            executor.allowCoreThreadTimeOut(true);
            // The wrapper hides ThreadPoolExecutor's setters, so callers cannot resize the
            // returned pool.
            return Executors.unconfigurableExecutorService(executor);
        }
    }
}
