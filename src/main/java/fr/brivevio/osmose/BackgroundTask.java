/*
 * Process-wide pool with four core threads, no practical cap and extra idle threads ending after
 * 60 seconds; the SynchronousQueue hands each task straight to a thread, starting one if none is
 * idle.
 */
package fr.brivevio.osmose;

import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared thread pool for running tasks on a background thread.
 */
public abstract class BackgroundTask {

    public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    public static Future execute(Runnable runnable) {
        return executor.submit(runnable);
    }

}
