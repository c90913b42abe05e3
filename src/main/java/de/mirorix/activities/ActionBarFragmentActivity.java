package de.mirorix.activities;

import android.support.v4.app.Fragment;

import de.mirorix.alpregio.Besen.R;

/**
 * Base activity hosting a stack of fragments in R.id.fragment_container (layout fragment_activity).
 */
public class ActionBarFragmentActivity extends ActionBarActivity {

	public void setActionBarTitle(int titleResId) {
		setActionBarTitle(getString(titleResId));
	}

	/**
	 * Adds a fragment without a view (e.g. a backend fragment), found again by its class name.
	 */
	public void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().add(fragment, fragment.getClass().getName()).commit();
	}

	/**
	 * Shows the fragment as the bottom of the stack; Back leaves the activity from here.
	 */
	public void setAsFirstFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, fragment, fragment.getClass().getName()).commit();
	}

	@SuppressWarnings("unchecked")
	public <T extends Fragment> T getFragment(Class<T> fragmentClass) {
		return (T) getSupportFragmentManager().findFragmentByTag(fragmentClass.getName());
	}
}
