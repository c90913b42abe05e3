package de.mirorix.framework;

/**
 * Runs code in the background.
 */
public final class Action {

    public static void executeOnThread(Runnable runnable) {
        executeOnThread(Thread.NORM_PRIORITY, runnable);
    }

    /**
     * Runs the runnable on a new thread with the given priority (e.g. Thread.MIN_PRIORITY = 1) and returns that thread.
     */
    public static Thread executeOnThread(int priority, Runnable runnable) {
        Thread thread = new Thread(runnable);
        thread.setPriority(priority);
        thread.start();
        return thread;
    }

    /**
     * Runs the runnable on the thread pool shared with the AsynchronousTasks.
     */
    public static void executeAsynchronous(Runnable runnable) {
        AsynchronousTask.THREAD_POOL.execute(runnable);
    }
}
