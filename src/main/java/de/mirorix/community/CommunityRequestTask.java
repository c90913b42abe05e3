/*
 * Wraps one CommunityApi call in an AsyncTask. A public method such as login stores the call as a
 * Request and starts the task; doInBackground runs it on a worker thread, and onPostExecute hands
 * the resulting message to the listener on the UI thread. An AsyncTask can execute only once, so
 * each request needs a new instance. attach and detach swap the activity-bound api and listener
 * around recreation, and a result that arrives while detached waits in mPendingResult.
 */
package de.mirorix.community;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import de.mirorix.api.ApiRequestTask;

/**
 * Runs one CommunityApi call in the background and reports its CommunityMessage to the listener,
 * optionally behind a progress dialog. While detached (activity being recreated) a finished
 * result is kept until applyResult().
 */
public class CommunityRequestTask extends AsyncTask<CommunityApi, Void, CommunityMessage>
		implements ApiRequestTask {

	private interface Request {
		CommunityMessage run(CommunityApi api);
	}

	private CommunityApi mApi;
	private ApiRequestTask.IMessageListener mListener;
	private Request mRequest;
	private int mProgressResId;
	private ProgressDialog mProgressDialog;
	private CommunityMessage mPendingResult;

	public CommunityRequestTask(CommunityApi api, ApiRequestTask.IMessageListener listener) {
		mApi = api;
		mListener = listener;
	}

	public void enableProgressDialog(int messageResId) {
		mProgressResId = messageResId;
	}

	public void login(String user, String password) {
		start(api -> api.login(user, password));
	}

	public void sendComment(Comment comment) {
		start(api -> api.sendComment(comment));
	}

	public void createCondition(String relatedObjectId, String title, String text, String weather,
			String risk) {
		start(api -> api.createCondition(relatedObjectId, title, text, weather, risk));
	}

	public void deleteCondition(String id) {
		start(api -> api.deleteCondition(id));
	}

	public void deleteTour(String id) {
		start(api -> api.deleteTour(id));
	}

	public void loadOwnTours() {
		start(CommunityApi::loadOwnTours);
	}

	public void loadOwnComments() {
		start(CommunityApi::loadOwnComments);
	}

	public void loadOwnConditions() {
		start(CommunityApi::loadOwnConditions);
	}

	private void start(Request request) {
		// Set before execute, so doInBackground finds it when it runs.
		mRequest = request;
		// deleting own content starts tasks from a background thread; the task starts on the UI thread
		mApi.getActivity().runOnUiThread(() -> execute(mApi));
	}

	public void attach(CommunityApi api, ApiRequestTask.IMessageListener listener) {
		mApi = api;
		mListener = listener;
	}

	public void detach() {
		mApi = null;
		mListener = null;
	}

	public void showProgress() {
		// Shown only when a message resource was enabled, an activity is attached and no dialog is
		// already open; the dialog is indeterminate and cannot be cancelled.
		if (mProgressResId != 0 && mApi != null && mProgressDialog == null) {
			mProgressDialog = ProgressDialog.show(mApi.getActivity(), null,
					mApi.getActivity().getString(mProgressResId), true, false);
		}
	}

	public void hideProgress() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/** Delivers a result that arrived while detached. */
	public void applyResult() {
		if (mPendingResult != null && mListener != null) {
			CommunityMessage result = mPendingResult;
			mPendingResult = null;
			mListener.onMessageOccurred(result);
		}
	}

	@Override
	protected void onPreExecute() {
		showProgress();
	}

	@Override
	protected CommunityMessage doInBackground(CommunityApi... api) {
		// Uses the api passed to execute at start, not the current mApi, so a detach does not
		// affect a call that is already running.
		return mRequest.run(api[0]);
	}

	@Override
	protected void onPostExecute(CommunityMessage result) {
		hideProgress();
		if (mListener != null) {
			mListener.onMessageOccurred(result);
		} else {
			// Kept until applyResult is called after a new attach.
			mPendingResult = result;
		}
	}
}
