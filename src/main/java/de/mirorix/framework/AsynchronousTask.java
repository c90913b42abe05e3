/*
 * Runs doInBackground on a shared pool of daemon threads and hands progress and the result to the
 * main thread through a Handler on the main looper. runOnThreadPool must come first, because it
 * creates the handler that publishProgress posts to. The volatile cancel flag decides which
 * callback is delivered.
 */
package de.mirorix.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Background task like AsyncTask: doInBackground runs on a thread pool, onPostExecute (or
 * onCancelled, if the task was cancelled) on the main thread.
 */
public abstract class AsynchronousTask<Params, Progress, Result> {
    /**
     * A cached pool creates threads on demand and reuses idle ones, and Action.executeAsynchronous
     * submits to it too; daemon threads do not keep the process's JVM alive.
     */
    static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "AsynchronousTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Volatile because cancel writes it on one thread while the pool thread and the posted
     * runnables read it.
     */
    private volatile boolean mCancelled;
    private Future<?> mFuture;
    private Handler mHandler;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    /**
     * Calls onPreExecute on the calling (main) thread, then doInBackground on the thread pool.
     */
    public void runOnThreadPool(final Params... params) {
        // Bound to the main looper, so posted callbacks run on the main thread whichever thread
        // calls this.
        mHandler = new Handler(Looper.getMainLooper());
        onPreExecute();
        mFuture = THREAD_POOL.submit(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                try {
                    // A task cancelled before its pool thread starts skips doInBackground but
                    // still gets onCancelled posted.
                    if (!mCancelled) {
                        result = doInBackground(params);
                    }
                } catch (RuntimeException e) {
                    // The exception is only printed, so result stays null and onPostExecute
                    // receives null unless the task was cancelled.
                    e.printStackTrace();
                } finally {
                    final Result finalResult = result;
                    // The flag is read when the post runs, so a cancel arriving after
                    // doInBackground returned still turns delivery into onCancelled.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mCancelled) {
                                onCancelled();
                            } else {
                                onPostExecute(finalResult);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Must only be called after runOnThreadPool has set mHandler; updates posted after a cancel
     * are dropped.
     */
    protected final void publishProgress(final Progress... values) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mCancelled) {
                    onProgressUpdate(values);
                }
            }
        });
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        mCancelled = true;
        // The flag is set first, so delivery switches to onCancelled even when the future can no
        // longer be cancelled. Before runOnThreadPool, mFuture is null and the result is true.
        return mFuture == null || mFuture.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return mCancelled;
    }
}
