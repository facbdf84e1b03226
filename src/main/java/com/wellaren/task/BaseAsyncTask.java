package com.wellaren.task;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

/**
 * A task whose doInBackground runs off the main thread, one task after another (so a sign-out's
 * account reload ends before the cards reload), and whose result is delivered on the main thread.
 */
public abstract class BaseAsyncTask {
    public enum TaskStatus { PENDING, RUNNING, FINISHED }

    public volatile TaskStatus status = TaskStatus.PENDING;
    private volatile boolean cancelled;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    public final void execute(final Void... params) {
        // RUNNING and onPreExecute happen on the caller's thread, before the background part is
        // queued.
        this.status = TaskStatus.RUNNING;
        onPreExecute();
        final Handler mainThread = new Handler(Looper.getMainLooper());
        // The serial executor is shared with every other AsyncTask use in the process: anything
        // queued ahead, such as the tests' holdTasks blocker, delays this task.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            final Object result = doInBackground();
            mainThread.post(() -> {
                // Checked only at delivery: a cancelled task still runs its background part to the
                // end, and a cancel before delivery drops the result.
                if (this.cancelled) {
                    onCancelled();
                }
                else {
                    onPostExecute(result);
                }
                // Set after the callback, so inside onPostExecute or onCancelled status still
                // reads RUNNING.
                this.status = TaskStatus.FINISHED;
            });
        });
    }

    /** The result is not delivered: onCancelled() runs instead of onPostExecute(). */
    public final void cancel() {
        this.cancelled = true;
    }
}
