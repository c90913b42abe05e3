/*
 * Lays out a horizontal player bar whose seek bar holds the playback position in milliseconds,
 * with the duration as its maximum. Callers wire the three buttons to their own click listeners,
 * push state in through setIsPlaying, setDuration and setProgress, and read the position back with
 * getProgress. Every position change of the seek bar, whether from setProgress or a drag, updates
 * the played-time text and is forwarded to the progress listener. The fromUser flag lets the
 * listener tell the two cases apart.
 */
package de.mirorix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Player bar for audio guides: back, play/pause and forward buttons, the played time, a seek bar
 * and the duration. Positions are milliseconds.
 */
public class MediaPlayerView extends LinearLayout {

    public interface OnProgressChangedListener {
        void onProgressChanged(int progress, boolean fromUser);
    }

    private ImageButton mBwdButton;
    private ImageButton mPlayButton;
    private ImageButton mFwdButton;
    private TextView mProgressText;
    private SeekBar mSeekBar;
    private TextView mDurationText;
    private OnProgressChangedListener mProgressListener;

    public MediaPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mBwdButton = new ImageButton(context);
        mBwdButton.setImageResource(android.R.drawable.ic_media_rew);
        mPlayButton = new ImageButton(context);
        mFwdButton = new ImageButton(context);
        mFwdButton.setImageResource(android.R.drawable.ic_media_ff);
        mProgressText = new TextView(context);
        mSeekBar = new SeekBar(context);
        mDurationText = new TextView(context);

        addView(mBwdButton);
        addView(mPlayButton);
        addView(mFwdButton);
        addView(mProgressText);
        // Zero width with weight 1 lets the seek bar take all the width that the buttons and texts
        // leave.
        addView(mSeekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(mDurationText);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This also runs for programmatic changes, so the played-time text follows
                // setProgress without extra code.
                mProgressText.setText(formatTime(progress));
                if (mProgressListener != null) {
                    mProgressListener.onProgressChanged(progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Sets the start state: play symbol, duration 0:00 and played time 0:00; the time text is
        // set directly because no progress change has happened yet.
        setIsPlaying(false);
        setDuration(0);
        mProgressText.setText(formatTime(0));
    }

    public void setOnPlayButtonClickedListener(OnClickListener listener) {
        mPlayButton.setOnClickListener(listener);
    }

    public void setOnFwdButtonClickedListener(OnClickListener listener) {
        mFwdButton.setOnClickListener(listener);
    }

    public void setOnBwdButtonClickedListener(OnClickListener listener) {
        mBwdButton.setOnClickListener(listener);
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        mProgressListener = listener;
    }

    /**
     * Shows the pause symbol while playing and the play symbol otherwise.
     */
    public void setIsPlaying(boolean playing) {
        mPlayButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    public void setProgress(int progress) {
        // The SeekBar clamps values to the maximum set by setDuration; an actual change triggers
        // the listener above.
        mSeekBar.setProgress(progress);
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    public void setDuration(int duration) {
        // The maximum must match the duration so that positions cover the whole bar; the text
        // shows it as m:ss.
        mSeekBar.setMax(duration);
        mDurationText.setText(formatTime(duration));
    }

    /**
     * Minutes and seconds, e.g. 75000 ms gives "1:15".
     */
    private static String formatTime(int millis) {
        // Integer division drops partial seconds, so 75999 ms gives 75 s and shows as 1:15;
        // Locale.US keeps the digits ASCII.
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
