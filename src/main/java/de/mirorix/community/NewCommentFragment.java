/*
 * Edits a Comment taken from its arguments or saved state, showing title, text and a five-star
 * rating, and writes the current input back into that Comment each time getComment is called.
 * Senden passes the comment to the host activity, which must implement ICommentActionListener.
 * Abbrechen finishes the activity at once when nothing was entered and otherwise asks first. The
 * comment is put into the saved state, so the input survives recreation.
 */
package de.mirorix.community;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.alpregio.Besen.R;

/**
 * Input form for a new comment (argument "newcomment"): title, text and rating. "Senden" hands
 * the comment to the activity, "Abbrechen" asks before discarding entered content.
 */
public class NewCommentFragment extends SherlockFragment {

	private Comment mComment;
	private EditText mTitle;
	private EditText mText;
	private RatingBar mRating;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes precedence over the arguments, so after recreation the last input is
		// used instead of the original comment.
		mComment = (savedInstanceState != null ? savedInstanceState : getArguments())
				.getParcelable("newcomment");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout form = CommunityActivity.createForm(getActivity());
		mTitle = CommunityActivity.addInput(form, R.string.Titel, InputType.TYPE_CLASS_TEXT);
		mText = CommunityActivity.addInput(form, R.string.Kommentar,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		TextView ratingLabel = new TextView(getActivity());
		ratingLabel.setText(R.string.Bewertung);
		form.addView(ratingLabel);
		mRating = new RatingBar(getActivity());
		mRating.setNumStars(5);
		// Whole steps only, so the rating runs from 0 to 5 and the int cast in getComment loses
		// nothing.
		mRating.setStepSize(1);
		form.addView(mRating, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// Filled on every view creation from mComment, which already holds the input saved before
		// a recreation.
		mTitle.setText(mComment.getTitle());
		mText.setText(mComment.getText());
		mRating.setRating(mComment.getRating());

		CommunityActivity.addButton(form, R.string.Senden, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ICommentActionListener) getActivity()).onCommentCreationRequested(getComment());
			}
		});
		CommunityActivity.addButton(form, R.string.Abbrechen, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// hasContent ignores whitespace, so a form that holds only spaces closes without
				// asking.
				if (getComment().hasContent()) {
					showDiscardDialog();
				} else {
					getActivity().finish();
				}
			}
		});
		return (View) form.getParent();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("newcomment", getComment());
	}

	/** The comment with the current input. */
	public Comment getComment() {
		// Before onCreateView the views are null and the comment is returned unchanged.
		if (mTitle != null) {
			mComment.setTitle(mTitle.getText().toString());
			mComment.setText(mText.getText().toString());
			// A rating of 3.0 becomes 3; no stars gives 0, which means no rating.
			mComment.setRating((int) mRating.getRating());
		}
		return mComment;
	}

	private void showDiscardDialog() {
		new AlertDialog.Builder(getActivity()).setTitle(R.string.Eingabe_abbrechen)
				.setMessage(R.string.Sollen_die_eingegebenen_Daten_wirklich_verworfen_werden_)
				.setPositiveButton(R.string.Ja, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						getActivity().finish();
					}
				}).setNegativeButton(R.string.Nein, null).show();
	}
}
