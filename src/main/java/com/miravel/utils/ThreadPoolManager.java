/*
 * Shares one executor across the process, built when the class loads. execute and remove ignore
 * null tasks, and stop shuts the executor down for good.
 */
package com.miravel.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
    private static ThreadPoolManager mInstance = new ThreadPoolManager();
    private long keepAliveTime = 1;
    private TimeUnit unit = TimeUnit.HOURS;
    /**
     * On an 8-core device this gives 8 * 2 + 1 = 17 threads.
     */
    private int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
    private int maximumPoolSize = Integer.MAX_VALUE;
    private ThreadPoolExecutor executor;

    public static ThreadPoolManager getInstance() {
        return mInstance;
    }

    private ThreadPoolManager() {
        // Because the queue is unbounded, the pool never grows past corePoolSize; further tasks
        // wait in the queue.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                new LinkedBlockingQueue<Runnable>(), Executors.defaultThreadFactory(), new ThreadPoolExecutor.AbortPolicy());
    }

    public void execute(Runnable runnable) {
        if (runnable != null) {
            executor.execute(runnable);
        }
    }

    public void remove(Runnable runnable) {
        if (runnable != null) {
            // Only removes a task still waiting in the queue; a running task is unaffected.
            executor.remove(runnable);
        }
    }

    public void stop() {
        // After this, execute throws RejectedExecutionException through AbortPolicy, and the
        // singleton has no way to restart.
        executor.shutdownNow();
    }

}
