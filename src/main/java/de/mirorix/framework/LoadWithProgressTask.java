/*
 * Wraps an AsynchronousTask in a ProgressDialog. onPreExecute shows an indeterminate, cancelable
 * dialog with the message resource, and a result, a delivered cancellation or an explicit cancel
 * each dismiss it. When the user cancels the dialog, onDialogCancelled calls cancel(false), which
 * flags the work but does not interrupt it.
 */
package de.mirorix.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import de.mirorix.alpregio.Besen.R;

/**
 * Background task that shows a cancelable progress dialog while it runs. Cancelling the dialog
 * calls onDialogCancelled().
 */
public abstract class LoadWithProgressTask<Params, Progress, Result> extends AsynchronousTask<Params, Progress, Result> {
    /**
     * The dialog is shown on this context, which may differ from mActivity; mActivity is only
     * checked for finishing.
     */
    private final Context mDialogContext;
    private final Activity mActivity;
    private final int mMessageResId;
    private ProgressDialog mDialog;

    public LoadWithProgressTask(Activity activity) {
        this(activity, activity, R.string._Wird_geladen_____);
    }

    public LoadWithProgressTask(Activity activity, int messageResId) {
        this(activity, activity, messageResId);
    }

    public LoadWithProgressTask(Context dialogContext, Activity activity) {
        this(dialogContext, activity, R.string._Wird_geladen_____);
    }

    private LoadWithProgressTask(Context dialogContext, Activity activity, int messageResId) {
        mDialogContext = dialogContext;
        mActivity = activity;
        mMessageResId = messageResId;
    }

    public Activity getActivity() {
        return mActivity;
    }

    protected void onDialogCancelled() {
        cancel(false);
    }

    @Override
    protected void onPreExecute() {
        // A finishing activity gets no dialog, so mDialog stays null and dismissDialog does
        // nothing.
        if (!mActivity.isFinishing()) {
            // The two true arguments make the dialog indeterminate and cancelable.
            mDialog = ProgressDialog.show(mDialogContext, "", mDialogContext.getString(mMessageResId), true, true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            onDialogCancelled();
                        }
                    });
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        dismissDialog();
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
    }

    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        // Dismisses at once instead of waiting for the posted onCancelled, which then finds
        // mDialog null.
        dismissDialog();
        return super.cancel(mayInterruptIfRunning);
    }

    private void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Clearing the field makes repeated calls harmless.
        mDialog = null;
    }
}
