/*
 * Runs each task on AsyncTask's shared thread pool rather than its default serial executor, so
 * several tasks can run at once.
 */
package com.obbenix.library;

import android.os.AsyncTask;

/**
 * Starts AsyncTasks on the thread pool, so that they run side by side.
 */
public class AsyncTaskRunner {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
