/*
 * Shows the children of a Property in a dialog. Choosing a child either opens a new dialog with
 * that child's own children or reports the chosen leaf to the listener. Each level is a separate
 * AlertDialog, and the current one is dismissed before the next one opens.
 */
package de.mirorix.community;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.views.NamedItemsView;

import java.util.List;

/**
 * Lists the children of a property; choosing one that has children of its own lists those next,
 * choosing a leaf reports it.
 */
public class SelectPropertyDialog {

	public interface OnItemSelectedListener {
		void onItemSelected(NamedItemsView.NamedItem selectedItem);
	}

	private final Context mContext;
	private final int mTitleResId;
	private OnItemSelectedListener mListener;

	public SelectPropertyDialog(Context context, int titleResId) {
		mContext = context;
		mTitleResId = titleResId;
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mListener = listener;
	}

	public void selectItem(Property property) {
		// Only the children are listed, never the property passed in; a property without children
		// gives an empty dialog.
		final List<Property> children = property.getChildren();
		NamedItemsView view = new NamedItemsView(mContext);
		view.setItems(children);
		final AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(mTitleResId)
				.setView(view).setNegativeButton(R.string.Abbrechen, null).create();
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				dialog.dismiss();
				// The position indexes the same list that was given to the view.
				Property selected = children.get(position);
				if (!selected.getChildren().isEmpty()) {
					selectItem(selected);
				} else if (mListener != null) {
					mListener.onItemSelected(selected);
				}
			}
		});
		dialog.show();
	}
}
