/*
 * Builds ThreadPoolExecutors whose threads are named through NamedThreadFactory. The fixed pool
 * queues without bound and lets even its core threads end after 15 idle seconds; the cached pool
 * hands each task straight to a thread through a SynchronousQueue and grows without limit.
 */
package filedownloader.util;

import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ThreadPools {

    public static ThreadPoolExecutor newFixedThreadPool(int corePoolSize, String name) {
        return newThreadPool(corePoolSize, new LinkedBlockingQueue<Runnable>(), name);
    }

    public static ThreadPoolExecutor newCachedThreadPool(String name) {
        // With zero core threads and a SynchronousQueue, each submit either reuses an idle thread
        // or starts a new one; idle threads end after 15 seconds.
        return new ThreadPoolExecutor(0, Integer.MAX_VALUE, 15L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                new NamedThreadFactory(name));
    }

    public static ThreadPoolExecutor newThreadPool(int corePoolSize, LinkedBlockingQueue queue, String name) {
        final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                corePoolSize,
                corePoolSize,
                15,
                TimeUnit.SECONDS,
                queue,
                new NamedThreadFactory(name));
        // Without this the core threads would live forever; with it an idle pool shrinks to zero
        // threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return threadPoolExecutor;
    }

    public static class NamedThreadFactory implements ThreadFactory {
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final ThreadGroup group = Thread.currentThread().getThreadGroup();
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        public final String namePrefix;

        public NamedThreadFactory(String name) {
            namePrefix = FileDownloadUtils.getThreadPoolName(name);
        }

        @Override
        public Thread newThread(Runnable r) {
            // Names are the prefix plus a per-factory counter starting at 1, giving prefix + "1",
            // then prefix + "2"; a stack size of 0 means the platform default.
            final Thread thread = new Thread(group, r,
                    namePrefix + threadNumber.getAndIncrement(),
                    0);
            // New threads inherit daemon status and priority from the creating thread, so both are
            // reset to non-daemon and normal priority.
            if (thread.isDaemon()) thread.setDaemon(false);
            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }
            return thread;
        }
    }
}
