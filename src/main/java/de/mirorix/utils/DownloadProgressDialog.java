package de.mirorix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Dialog showing the progress of a download as a bar and as "loaded MB / total MB". Progress one
 * is the bar's main progress, progress two its secondary progress. The setters may be called from
 * any thread; the views are updated on the UI thread.
 */
public class DownloadProgressDialog extends AlertDialog {

    private static final int BAR_MAX = 1000;

    private final ProgressBar mProgressBar;
    private final TextView mBytesText;
    private volatile long mBytesToLoad = 0;
    private volatile long mLoadedBytesOne = 0;
    private volatile long mLoadedBytesTwo = 0;

    private final Runnable mUpdater = new Runnable() {
        @Override
        public void run() {
            mProgressBar.setProgress(toBar(mLoadedBytesOne));
            mProgressBar.setSecondaryProgress(toBar(mLoadedBytesTwo));
            mBytesText.setText(String.format(Locale.getDefault(), "%.1f MB / %.1f MB", mLoadedBytesOne / 1048576f, mBytesToLoad / 1048576f));
        }
    };

    public DownloadProgressDialog(Context context, String message, boolean cancelable) {
        super(context);
        setMessage(message);
        setCancelable(cancelable);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setMax(BAR_MAX);
        mBytesText = new TextView(context);
        layout.addView(mProgressBar);
        layout.addView(mBytesText);
        setView(layout);
        mUpdater.run();
    }

    public void setBytesToLoad(long bytes) {
        mBytesToLoad = bytes;
        update();
    }

    /**
     * @param progressNumber 1 for progress one, 2 for progress two
     */
    public void setLoadedBytes(long bytes, int progressNumber) {
        if (progressNumber == 1) {
            mLoadedBytesOne = bytes;
        } else {
            mLoadedBytesTwo = bytes;
        }
        update();
    }

    public void resetProgressOne() {
        setLoadedBytes(0, 1);
    }

    private int toBar(long bytes) {
        return mBytesToLoad > 0 ? (int) Math.min(BAR_MAX, bytes * BAR_MAX / mBytesToLoad) : 0;
    }

    private void update() {
        mProgressBar.post(mUpdater);
    }
}
