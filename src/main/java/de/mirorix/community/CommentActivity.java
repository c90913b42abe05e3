/*
 * Hosts the screen for writing a comment. It forces a login through CommunityActivity first and
 * closes itself unless that login returns OK. The draft lives in mComment and in the saved
 * instance state. Creation requests go to a retained CommentBackendFragment, whose outcome returns
 * through the ICommentActionListener callbacks: a success toast and finish, or a message dialog.
 * Both the back key and the home button ask for confirmation before a draft with content is thrown
 * away.
 */
package de.mirorix.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;

import de.mirorix.activities.ActionBarFragmentActivity;
import de.mirorix.alpregio.Besen.R;
import de.mirorix.api.ApiRequestTask;
import de.mirorix.utils.Log;

import java.util.Date;

/**
 * <p>
 * Shows the input fragment to create a new comment. A related object ID and a
 * category ID may be passed to the new comment.
 * </p>
 * <p>
 * The IDs are retrieved from the calling intent and must be contained via
 * key-value pairs:
 * </p>
 * <ul>
 * <li>{@value #RELATED_OBJECT_KEY} = ID of the related object
 * <li>{@value #CATEGORY_KEY} = category ID
 * </ul>
 * 
 */
public class CommentActivity extends ActionBarFragmentActivity implements
		ICommentActionListener {

	public static final String RELATED_OBJECT_KEY = "RELATED_OBJECT";
	public static final String CATEGORY_KEY = "CATEGORY";
	/**
	 * This only tells the login result apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_LOGIN = 17;

	/**
	 * The draft is seeded from the intent. Once NewCommentFragment is resumed, getComment prefers
	 * that fragment's copy.
	 */
	private Comment mComment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_activity);
		setActionBarTitle(R.string.Bewerten_Kommentieren_Foto);

		// This check runs on every onCreate, including recreation, so the login screen is started
		// again whenever no user is logged in.
		if (!UserData.userLoggedIn()) {
			startActivityForResult(new Intent(this, CommunityActivity.class),
					REQUEST_CODE_LOGIN);
		}

		if (savedInstanceState != null) {
			mComment = savedInstanceState.getParcelable("comment");
		} else {
			mComment = new Comment();
			// The creation time is stored as milliseconds since the epoch, taken once when the
			// draft is first made.
			mComment.setDate(new Date().getTime());

			if (getIntent() != null) {
				String categoryId = getIntent().getStringExtra(CATEGORY_KEY);
				// Empty extras are treated like missing ones, so the comment keeps its defaults.
				if (categoryId != null && !categoryId.equals("")) {
					mComment.setCategoryId(categoryId);
				}

				String relatedObjectId = getIntent().getStringExtra(
						RELATED_OBJECT_KEY);
				if (relatedObjectId != null && !relatedObjectId.equals("")) {
					mComment.setRelatedObjectId(relatedObjectId);
				}
			}

			// Fragments are added only on first creation. On recreation the fragment manager
			// restores them, and the backend keeps its running task because it is retained.
			addFragment(new CommentBackendFragment());

			Bundle args = new Bundle();
			args.putParcelable("newcomment", mComment);

			NewCommentFragment fragment = new NewCommentFragment();
			fragment.setArguments(args);
			setAsFirstFragment(fragment);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the draft lets onCreate restore it instead of starting a blank comment.
		outState.putParcelable("comment", mComment);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = true;
		// The event is intercepted only on key release, with no back stack entries and a non-empty
		// draft. Returning true then consumes it. Every other case gets the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& getSupportFragmentManager().getBackStackEntryCount() == 0
				&& getComment().hasContent()) {
			handleCanceling();
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Home is guarded by the same rule as the back key, so both exits ask before discarding
		// content.
		if (isHomeMenu(item)
				&& getSupportFragmentManager().getBackStackEntryCount() == 0
				&& getComment().hasContent()) {
			handleCanceling();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCommentCreationRequested(Comment comment) {
		getBackend().createNewComment(comment);
	}

	@Override
	public void onCommentCreationSucceeded() {
		Toast.makeText(this, R.string.Die_Daten_wurden_erfolgreich_gesendet_,
				Toast.LENGTH_LONG).show();
		// A result is set only when this activity was started for a result.
		if (getCallingActivity() != null) {
			setResult(RESULT_OK, null);
		}
		finish();
	}

	@Override
	public void onMessageOccurred(ApiRequestTask.IMessage message) {
		createAndShowDialog(message.getResourceIdentifier());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including the user backing out of the login screen,
		// closes the comment screen.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode != RESULT_OK) {
			Log.d(getClass(), "No community access -> close comment activity");
			finish();
		}
	}

	/**
	 * The resumed fragment holds the user's current edits. Before it is resumed, or when it is
	 * absent, the activity's own draft is used instead.
	 */
	private Comment getComment() {
		Comment result = null;
		NewCommentFragment fragment = getFragment(NewCommentFragment.class);
		if (fragment != null && fragment.isResumed()) {
			result = fragment.getComment();
		} else {
			result = mComment;
		}
		return result;
	}

	private void handleCanceling() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be cancelled, so the user must choose. "Yes" finishes the activity and
		// drops the draft; "No" only closes the dialog.
		builder.setTitle(R.string.Eingabe_abbrechen)
				.setMessage(
						R.string.Sollen_die_eingegebenen_Daten_wirklich_verworfen_werden_)
				.setCancelable(false)
				.setPositiveButton(R.string.Ja,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								finish();
							}
						})
				.setNegativeButton(R.string.Nein,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private CommentBackendFragment getBackend() {
		return getFragment(CommentBackendFragment.class);
	}
}
