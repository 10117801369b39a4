/*
 * Runs one unit of work on AsyncTask's shared thread pool and hands its result back on the main
 * thread. onStart is called synchronously on the caller's thread before the work is queued. The
 * running flag is volatile because it is set on the caller's thread and cleared on the main
 * thread.
 */
package com.tool.common.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground off the UI thread and hands the result to the callback on the main thread.
 */
public abstract class BackgroundTask<T> {

    public interface Callback<T> {
        void onStart();

        /**
         * Implementations may override onComplete or only onResult; by default onComplete forwards
         * the result to onResult.
         */
        default void onComplete(T result) {
            onResult(result);
        }

        default void onResult(T result) {
        }
    }

    private Callback<T> callback;
    private volatile boolean running;

    protected abstract T doInBackground();

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return running;
    }

    public void execute(Void... params) {
        // Set before onStart, so isRunning is already true inside that callback.
        running = true;
        if (callback != null) {
            callback.onStart();
        }
        // Bound to the main looper, so the completion below runs on the main thread whatever
        // thread called execute.
        final Handler main = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final T result = doInBackground();
            main.post(() -> {
                // Cleared before the callback runs, so the callback sees isRunning false. If
                // doInBackground throws, nothing is posted and the flag stays true.
                running = false;
                if (callback != null) {
                    callback.onComplete(result);
                }
            });
        });
    }
}
