/*
 * A fragment without UI that runs the comment upload and is retained across configuration changes,
 * so the request task outlives the recreated activity. Every attach builds a new CommunityApi for
 * the current activity and reattaches any pending task, then shows progress again if the task is
 * still running or applies the finished result. Detach hides progress and detaches the task.
 * Outcomes reach the hosting ICommentActionListener.
 */
package de.mirorix.community;

import android.app.Activity;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.ApiRequestTask;

public class CommentBackendFragment extends SherlockFragment {

	private ICommentActionListener mListener;

	private CommunityApi mApi;
	private CommunityRequestTask mRequestTask;
	private ApiRequestTask.IMessageListener mMessageListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retention keeps mRequestTask and mMessageListener alive while the activity is recreated.
		setRetainInstance(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must implement the listener; otherwise attaching fails with a message
			// naming the activity.
			mListener = (ICommentActionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ICommentActionListener");
		}

		mApi = new CommunityApi(activity);

		if (mRequestTask != null) {
			mRequestTask.attach(mApi, mMessageListener);
			switch (mRequestTask.getStatus()) {
			case RUNNING:
				mRequestTask.showProgress();
				break;
			case FINISHED:
				// A finished task applies its result once and is then dropped, so a later attach
				// does not apply it again.
				mRequestTask.applyResult();
				mRequestTask = null;
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDetach() {
		// Cleared so that messages arriving while detached are ignored by the null checks instead
		// of reaching a destroyed activity.
		mListener = null;

		if (mRequestTask != null) {
			mRequestTask.hideProgress();
			mRequestTask.detach();
		}

		super.onDetach();
	}

	public void createNewComment(Comment comment) {
		// A comment without content is rejected locally with COMMENT_MISSING_DATA, and no request
		// is sent.
		if (!comment.hasContent()) {
			if (mListener != null) {
				mListener
						.onMessageOccurred(CommunityMessage.COMMENT_MISSING_DATA);
			}
		} else {
			mMessageListener = new ApiRequestTask.IMessageListener() {
				@Override
				public void onMessageOccurred(ApiRequestTask.IMessage message) {
					if (message.equals(CommunityMessage.COMMENT_SUCCESS)) {
						if (UserData.userDataLoaded()) {
							// The local comment count is raised only when user data is already
							// loaded.
							UserData.getUser().increaseCommentsCount();
						}

						if (mListener != null) {
							mListener.onCommentCreationSucceeded();
						}
					} else if (mListener != null) {
						mListener.onMessageOccurred(message);
					}
				}
			};

			// This replaces any earlier task reference; the retained listener is what a later
			// attach passes back to the task.
			mRequestTask = new CommunityRequestTask(mApi, mMessageListener);
			mRequestTask.enableProgressDialog(R.string.Wird_gesendet____);
			mRequestTask.sendComment(comment);
		}
	}
}
