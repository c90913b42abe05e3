package de.mirorix.activities;

import android.os.Bundle;

import de.mirorix.objects.TreeType;

/**
 * List of the ski resorts: the detail list on the ski resort tree. With the extra "snowreport"
 * the list shows the snow report tabs and rows.
 */
public class SkiresortActivity extends DetailListTabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra("treeType") == null) {
			getIntent().putExtra("treeType", TreeType.SKIRESORT.name());
		}
		super.onCreate(savedInstanceState);
	}
}
