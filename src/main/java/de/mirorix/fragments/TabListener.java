package de.mirorix.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

import de.mirorix.alpregio.Besen.R;

/**
 * Tab listener owning the fragment of one tab (class T, tag, arguments): the fragment is created
 * once into R.id.realtabcontent and attached while its tab is selected.
 */
public class TabListener<T extends Fragment> implements ActionBar.TabListener {

	private final FragmentActivity mActivity;
	private final String mTag;
	private final Class<T> mClass;
	private final Bundle mArgs;
	private Fragment mFragment;

	public TabListener(FragmentActivity activity, String tag, Class<T> clz) {
		this(activity, tag, clz, null);
	}

	public TabListener(FragmentActivity activity, String tag, Class<T> clz, Bundle args) {
		mActivity = activity;
		mTag = tag;
		mClass = clz;
		mArgs = args;
	}

	public String getTag() {
		return mTag;
	}

	FragmentActivity getActivity() {
		return mActivity;
	}

	/**
	 * Creates the fragment (or takes the one restored under the tag) detached, so every tab's
	 * fragment exists and gets data before it is shown.
	 */
	void createFragment(FragmentTransaction ft) {
		mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
		if (mFragment == null) {
			mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
			ft.add(R.id.realtabcontent, mFragment, mTag);
		}
		ft.detach(mFragment);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.attach(mFragment);
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		ft.detach(mFragment);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// the fragment is already shown
	}
}
