/*
 * Builds an AlertDialog around a single-line text field through a fluent setup: create, then
 * optionally setTitleAcceptor, setCaption and setConfirmCaption, then show. After show, the
 * confirm button's handler is replaced so that the trimmed input is checked first. Empty input is
 * ignored, and a refusal by the acceptor marks the field with an error. Only an accepted title
 * dismisses the dialog and reaches the listener.
 */
package de.mirorix.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import de.mirorix.alpregio.Besen.R;

/**
 * Asks for a title. The dialog stays open while the title is empty or refused by the acceptor.
 */
public class TitleInputDialog {

	public interface ITitleInputAcceptor {
		boolean acceptTitle(String title);
	}

	public interface ITitleInputListener {
		void onTitleEntered(String title);
	}

	private final Context mContext;
	private final ITitleInputListener mListener;
	private ITitleInputAcceptor mAcceptor;
	private int mCaption;
	/**
	 * The confirm button uses R.string.ok until setConfirmCaption changes it.
	 */
	private int mConfirmCaption = R.string.ok;

	private TitleInputDialog(Context context, ITitleInputListener listener) {
		mContext = context;
		mListener = listener;
	}

	public static TitleInputDialog create(Context context, ITitleInputListener listener) {
		return new TitleInputDialog(context, listener);
	}

	public TitleInputDialog setTitleAcceptor(ITitleInputAcceptor acceptor) {
		mAcceptor = acceptor;
		return this;
	}

	public TitleInputDialog setCaption(int resId) {
		mCaption = resId;
		return this;
	}

	public TitleInputDialog setConfirmCaption(int resId) {
		mConfirmCaption = resId;
		return this;
	}

	public void show() {
		final EditText input = new EditText(mContext);
		input.setSingleLine(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(input)
				.setPositiveButton(mConfirmCaption, null)
				.setNegativeButton(R.string.Abbrechen, null);
		// A caption of 0 means none was set, so the dialog then has no title.
		if (mCaption != 0) {
			builder.setTitle(mCaption);
		}
		final AlertDialog dialog = builder.create();
		// AlertDialog creates its buttons only when shown, so getButton is called after show.
		dialog.show();
		// Replaces the button's handler so a refused title does not close the dialog.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes input of only spaces count as empty; e.g. "  Gipfel " is passed
				// on as "Gipfel".
				String title = input.getText().toString().trim();
				if (title.length() == 0) {
					return;
				}
				if (mAcceptor != null && !mAcceptor.acceptTitle(title)) {
					input.setError(mContext.getString(R.string.Dieser_Name_ist_bereits_vergeben_));
					return;
				}
				// The dialog is closed before the listener runs, so the listener may open another
				// dialog without this one still showing.
				dialog.dismiss();
				if (mListener != null) {
					mListener.onTitleEntered(title);
				}
			}
		});
	}
}
