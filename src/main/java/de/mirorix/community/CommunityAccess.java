/*
 * Provides static helpers that drive community requests: background auto-login, deleting
 * conditions and tours, and loading the user's own content. Each call builds a CommunityApi from
 * the given activity and a CommunityRequestTask. The task's message listener turns the result into
 * listener callbacks or dialogs and adjusts the cached counts on UserData when that data is
 * loaded. Loading own content chains three requests, tours then comments then conditions, and
 * starts each one only after the previous reports success. The first failure ends the chain.
 */
package de.mirorix.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.application.AppProperties;
import de.mirorix.bundles.LoginData;
import de.mirorix.objects.TourOrPoi;
import de.mirorix.utils.Log;

public class CommunityAccess {

	/**
	 * Failure callbacks receive a string resource id for the message to show.
	 */
	public interface IContentDeletionListener {
		public void onContentDeleted();

		public void onDeletionFailed(int messageRessourceId);
	}

	public interface IContentLoadingListener {
		public void onContentLoaded();

		public void onLoadingFailed(int messageRessourceId);
	}

	/**
	 * Nothing happens unless the app has a community and the stored login data asks for
	 * auto-login. The outcome is only logged and never shown to the user.
	 */
	public static void login(final Activity context) {
		if (AppProperties.hasCommunity()) {
			CommunityBundles communityBundles = new CommunityBundles();

			final LoginData loginData = communityBundles.loadLoginData();
			if (loginData.autoLogin()) {
				CommunityApi api = new CommunityApi(context);
				CommunityRequestTask loginTask = new CommunityRequestTask(api,
						new ApiRequestTask.IMessageListener() {
							@Override
							public void onMessageOccurred(ApiRequestTask.IMessage message) {
								if (message == CommunityMessage.LOGIN_SUCCEEDED) {
									Log.i(getClass(), "community login succeeded");
								} else {
									// Every message other than LOGIN_SUCCEEDED is logged as a
									// failure under its name.
									Log.i(getClass(), "community login failed: " + message.getName());
								}
							}
						});
				loginTask.login(loginData.getUser(), loginData.getPassword());
			}
		}
	}

	/**
	 * Asks the user for confirmation first. "Yes" starts the deletion with its own result dialog,
	 * and "No" only closes the dialog.
	 */
	public static void deleteConditionWithDialog(final String id, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.Aktuelle_Bedingung)
				.setMessage(
						R.string.Soll_die_aktuelle_Bedingung_wirklich_geloescht_werden_)
				.setPositiveButton(R.string.Ja,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								executeConditionDeletionWithDialog(id, activity);
							}
						}).setNegativeButton(R.string.Nein,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});

		AlertDialog deleteDialog = builder.create();
		deleteDialog.show();
	}

	public static void deleteCondition(final String id, final Activity activity, final IContentDeletionListener listener) { 
		CommunityApi api = new CommunityApi(activity);
		CommunityRequestTask deletionTask = new CommunityRequestTask(api,
				new ApiRequestTask.IMessageListener() {
					@Override
					public void onMessageOccurred(ApiRequestTask.IMessage message) {
						// On success the condition count is lowered if user data is loaded, and
						// then onContentDeleted runs. Every other message passes its resource id
						// to onDeletionFailed. A null listener skips the callbacks but not the
						// count update.
						if (message.equals(CommunityMessage.CONDITION_DELETION_SUCCESS)) {
							if (UserData.userDataLoaded()) {
								UserData.getUser().decreaseConditionCount();
							}
							if (listener != null) {
								listener.onContentDeleted();
							}
						} else if (listener != null){
							listener.onDeletionFailed(message.getResourceIdentifier());
						}
					}
				});
		deletionTask.enableProgressDialog(R.string._Wird_geloescht___);
		deletionTask.deleteCondition(id);
	}
	
	public static void deleteTour(final TourOrPoi tour, final Activity activity,
			final IContentDeletionListener listener) {
		CommunityApi api = new CommunityApi(activity);
		// The published state is captured before the request. Only deleting a published tour
		// lowers the cached tour count.
		final boolean isPublishedTour = tour.isPublished();
		CommunityRequestTask deletionTask = new CommunityRequestTask(api,
				new ApiRequestTask.IMessageListener() {
					@Override
					public void onMessageOccurred(ApiRequestTask.IMessage message) {
						if (message.equals(CommunityMessage.TOUR_DELETION_SUCCESS)) {
							if (isPublishedTour && UserData.userDataLoaded()) {
								UserData.getUser().decreaseToursCount();
							}
							if (listener != null) {
								listener.onContentDeleted();
							}
						} else if (listener != null){
							listener.onDeletionFailed(message.getResourceIdentifier());
						}
					}
				});
		deletionTask.enableProgressDialog(R.string._Wird_geloescht___);
		deletionTask.deleteTour(tour.getId());
	}

	public static void loadOwnContent(final Activity activity, final IContentLoadingListener listener) {
		CommunityApi api = new CommunityApi(activity);
		// Starts the chain. Each step receives the same api and listener, and only the conditions
		// step can report onContentLoaded.
		loadOwnTours(api, listener);
	}
	
	private static void loadOwnTours(final CommunityApi api, final IContentLoadingListener listener) {
		CommunityRequestTask toursTask = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
			@Override
			public void onMessageOccurred(ApiRequestTask.IMessage message) {
				if (!message.equals(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED)) {
					if (listener != null) {
						listener.onLoadingFailed(message.getResourceIdentifier());
					}
				} else {
					// The comments request is started only after the tours request has succeeded.
					loadOwnComments(api, listener);
				}
			}
		});
		toursTask.loadOwnTours();
	}
	
	private static void loadOwnComments(final CommunityApi api, final IContentLoadingListener listener) {
		CommunityRequestTask commentsTask = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
			@Override
			public void onMessageOccurred(ApiRequestTask.IMessage message) {
				if (!message.equals(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED)) {
					if (listener != null) {
						listener.onLoadingFailed(message.getResourceIdentifier());
					}
				} else {
					loadOwnConditions(api, listener);
				}
			}
		});
		commentsTask.loadOwnComments();
	}
	
	private static void loadOwnConditions(final CommunityApi api, final IContentLoadingListener listener) {
		CommunityRequestTask conditionsTask = new CommunityRequestTask(api, new ApiRequestTask.IMessageListener() {
			@Override
			public void onMessageOccurred(ApiRequestTask.IMessage message) {
				if (!message.equals(CommunityMessage.LOAD_OWN_CONTENT_SUCCEEDED)) {
					if (listener != null) {
						listener.onLoadingFailed(message.getResourceIdentifier());
					}
				} else if (listener != null) {
					// Reached only after the tours, comments and conditions requests have each
					// succeeded.
					listener.onContentLoaded();
				}
			}
		});
		conditionsTask.loadOwnConditions();
	}

	private static void executeConditionDeletionWithDialog(String id, final Activity activity) {
		CommunityApi api = new CommunityApi(activity);
		CommunityRequestTask deletionTask = new CommunityRequestTask(api,
				new ApiRequestTask.IMessageListener() {
					@Override
					public void onMessageOccurred(ApiRequestTask.IMessage message) {
						// A result dialog is shown for every message, success or failure. The
						// condition count is lowered only on success.
						createAndShowDialogAndOptionallyFinishActivity(
								message, activity);
						if (message
								.equals(CommunityMessage.CONDITION_DELETION_SUCCESS)) {
							if (UserData.userDataLoaded()) {
								UserData.getUser().decreaseConditionCount();
							}
						}
					}

				});
		deletionTask.enableProgressDialog(R.string._Wird_geloescht___);
		deletionTask.deleteCondition(id);
	}

	private static void createAndShowDialogAndOptionallyFinishActivity(
			final ApiRequestTask.IMessage message, final Activity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message.getResourceIdentifier())
				.setCancelable(false)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// Only after a successful deletion does "OK" close the activity,
								// returning RESULT_OK with FORCE_REFRESH set to true so the caller
								// can reload. After a failure the dialog is simply dismissed.
								if (message
										.equals(CommunityMessage.CONDITION_DELETION_SUCCESS)) {
									Intent result = new Intent();
									result.putExtra("FORCE_REFRESH", true);
									result.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									activity.setResult(Activity.RESULT_OK,
											result);
									activity.finish();
								}
							}
						});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
