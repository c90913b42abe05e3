package de.mirorix.community;

import de.mirorix.api.ApiRequestTask;

/**
 * Callbacks from the comment screen's fragments to their activity.
 */
public interface ICommentActionListener {

	void onCommentCreationRequested(Comment comment);

	void onCommentCreationSucceeded();

	void onMessageOccurred(ApiRequestTask.IMessage message);
}
