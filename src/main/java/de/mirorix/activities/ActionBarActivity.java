package de.mirorix.activities;

import android.app.AlertDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.fragments.ActionBarManager;

/**
 * Base of the tabbed screens: ABS action bar with tab navigation through an ActionBarManager.
 */
public class ActionBarActivity extends SherlockFragmentActivity {

	private final ActionBarManager mActionBarManager = new ActionBarManager();

	private boolean mDestroyed;

	/**
	 * Requests the given window feature (e.g. Window.FEATURE_INDETERMINATE_PROGRESS) before the activity is
	 * created.
	 */
	protected void onCreate(Bundle savedInstanceState, long windowFeature) {
		requestWindowFeature(windowFeature);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		mDestroyed = true;
		super.onDestroy();
	}

	/**
	 * @return false once the activity is being destroyed, so async callbacks leave the UI alone
	 */
	public boolean isActive() {
		return !mDestroyed && !isFinishing();
	}

	public ActionBarManager getActionBarManager() {
		return mActionBarManager;
	}

	public void setActionBarTitle(String title) {
		getSupportActionBar().setTitle(title);
	}

	public boolean isHomeMenu(MenuItem item) {
		return item.getItemId() == android.R.id.home;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (isHomeMenu(item)) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void createAndShowDialog(int messageResId) {
		new AlertDialog.Builder(this).setTitle(R.string.Hinweis).setMessage(messageResId)
				.setPositiveButton(R.string.ok, null).create().show();
	}
}
