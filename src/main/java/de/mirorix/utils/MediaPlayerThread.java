/*
 * Runs a background loop that reads the player's position every half second and posts it to the
 * view on the UI thread. pauseMe, resumeMe and stopMe only set flags under the object's monitor,
 * and the loop checks those flags on each round. An interrupt also ends the loop.
 */
package de.mirorix.utils;

import android.media.MediaPlayer;

import de.mirorix.views.MediaPlayerView;

/**
 * Pushes the playing position of a MediaPlayer into its MediaPlayerView; while paused it waits on its monitor.
 */
public class MediaPlayerThread extends Thread {

    private static final long UPDATE_INTERVAL = 500;

    private final MediaPlayer mMediaPlayer;
    private final MediaPlayerView mMediaPlayerView;
    private boolean mPaused = false;
    private boolean mStopped = false;

    public MediaPlayerThread(MediaPlayer mediaPlayer, MediaPlayerView mediaPlayerView) {
        mMediaPlayer = mediaPlayer;
        mMediaPlayerView = mediaPlayerView;
    }

    public synchronized void pauseMe() {
        mPaused = true;
    }

    public synchronized void resumeMe() {
        mPaused = false;
    }

    public synchronized void stopMe() {
        mStopped = true;
    }

    @Override
    public void run() {
        try {
            while (true) {
                final int position;
                synchronized (this) {
                    // This is a loop rather than an if, so a wake-up while still paused waits
                    // again; a stop takes priority over a pause.
                    while (mPaused && !mStopped) {
                        wait();
                    }
                    if (mStopped) {
                        return;
                    }
                    position = mMediaPlayer.getCurrentPosition();
                }
                // Views may only be changed on the UI thread; the position is captured in a final
                // local for the posted runnable.
                mMediaPlayerView.post(new Runnable() {
                    @Override
                    public void run() {
                        mMediaPlayerView.setProgress(position);
                    }
                });
                sleep(UPDATE_INTERVAL);
            }
        } catch (InterruptedException e) {
            Log.d(getClass(), "MediaPlayerThread interrupted");
        }
    }
}
