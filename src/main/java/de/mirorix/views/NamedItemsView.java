/*
 * Shows NamedItem objects in a plain one-line list. setItems copies the given list into an array
 * and installs a new ArrayAdapter, which replaces any earlier adapter.
 */
package de.mirorix.views;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * List of named items; each row shows the item's name.
 */
public class NamedItemsView extends ListView {

	public static class NamedItem {
		private int mId;
		private String mName;

		public NamedItem(int id, String name) {
			mId = id;
			mName = name;
		}

		public int getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}

		/**
		 * ArrayAdapter fills each row with toString(), so the row text is the name.
		 */
		@Override
		public String toString() {
			return mName;
		}
	}

	public NamedItemsView(Context context) {
		super(context);
	}

	public void setItems(List<? extends NamedItem> items) {
		setAdapter(new ArrayAdapter<NamedItem>(getContext(),
				android.R.layout.simple_list_item_1, items.toArray(new NamedItem[items.size()])));
	}
}
