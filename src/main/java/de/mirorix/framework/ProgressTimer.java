/*
 * A java.util.Timer running on a daemon thread that records cancel() in a volatile flag, so timer
 * tasks can check isCancelled().
 */
package de.mirorix.framework;

import java.util.Timer;

/**
 * Timer that remembers whether it was cancelled.
 */
public class ProgressTimer extends Timer {
    private volatile boolean mCancelled = false;

    public ProgressTimer() {
        super(true);
    }

    @Override
    public void cancel() {
        mCancelled = true;
        super.cancel();
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
