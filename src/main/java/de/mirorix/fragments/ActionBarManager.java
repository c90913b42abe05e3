/*
 * Keeps an activity's navigation tabs and routes the action bar's callbacks for each tab to its
 * TabListener, which owns the tab's fragment. Tabs are registered first; init then creates every
 * fragment in one transaction and adds the tabs to the bar in registration order. Selections also
 * reach an optional global listener by tag, except while hideNavigation has switched tab mode off,
 * which a shared flag records.
 */
package de.mirorix.fragments;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Navigation tabs of an activity, one fragment per tab, identified by its tag.
 */
public class ActionBarManager implements ActionBar.TabListener {

	public interface GlobalTabListener {
		void onTabSelected(String tag);
	}

	/**
	 * Keyed by tag in insertion order, which is the order the tabs are added to the bar and the
	 * order getFragmentsTags returns.
	 */
	private final Map<String, ActionBar.Tab> mTabs = new LinkedHashMap<String, ActionBar.Tab>();
	private final Map<ActionBar.Tab, TabListener<?>> mListeners = new LinkedHashMap<ActionBar.Tab, TabListener<?>>();
	private final Set<String> mHiddenTags = new HashSet<String>();
	private GlobalTabListener mGlobalTabListener;
	private boolean mNavigationHidden;

	public void addABNavigationItem(ActionBar.Tab tab, TabListener<?> listener) {
		// The manager, not the TabListener, becomes the tab's listener, so it can apply the hidden
		// flag and notify the global listener.
		tab.setTabListener(this);
		mTabs.put(listener.getTag(), tab);
		mListeners.put(tab, listener);
	}

	/**
	 * Creates the fragments of all tabs and puts the tabs into the action bar; the first tab
	 * becomes selected.
	 */
	public void init(ActionBar actionBar) {
		// With no tabs nothing happens; otherwise the first listener's activity opens the one
		// transaction that all fragments share.
		if (mListeners.isEmpty()) {
			return;
		}
		FragmentTransaction ft = null;
		for (TabListener<?> listener : mListeners.values()) {
			if (ft == null) {
				ft = listener.getActivity().getSupportFragmentManager().beginTransaction();
			}
			listener.createFragment(ft);
		}
		ft.commit();
		// the fragments exist at once, for a load that hands them its object from another thread
		mListeners.values().iterator().next().getActivity().getSupportFragmentManager().executePendingTransactions();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		for (ActionBar.Tab tab : mTabs.values()) {
			actionBar.addTab(tab);
		}
	}

	public void setGlobalTabListener(GlobalTabListener listener) {
		mGlobalTabListener = listener;
	}

	public List<String> getFragmentsTags() {
		return new ArrayList<String>(mTabs.keySet());
	}

	/**
	 * Leaving the tab mode unselects the current tab; its fragment stays shown meanwhile.
	 */
	public void hideNavigation(ActionBar actionBar) {
		// Set before the mode change, so an unselect callback fired by the change does not detach
		// the shown fragment.
		mNavigationHidden = true;
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
	}

	public void showNavigation(ActionBar actionBar) {
		// Cleared only after the mode is back, so a selection fired by the switch attaches the
		// fragment but is not reported to the global listener.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		mNavigationHidden = false;
	}

	public boolean containsABNavigationItem(ActionBar actionBar, String tag) {
		return mTabs.containsKey(tag);
	}

	public boolean containsAndShowsABNavigationItem(ActionBar actionBar, String tag) {
		return mTabs.containsKey(tag) && !mHiddenTags.contains(tag);
	}

	public void selectNavigationItem(ActionBar actionBar, String tag) {
		if (containsAndShowsABNavigationItem(actionBar, tag)) {
			actionBar.selectTab(mTabs.get(tag));
		}
	}

	public void hideABNavigationItem(ActionBar actionBar, String tag) {
		if (containsAndShowsABNavigationItem(actionBar, tag)) {
			mHiddenTags.add(tag);
			actionBar.removeTab(mTabs.get(tag));
		}
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		TabListener<?> listener = mListeners.get(tab);
		listener.onTabSelected(tab, ft);
		if (mGlobalTabListener != null && !mNavigationHidden) {
			mGlobalTabListener.onTabSelected(listener.getTag());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		if (!mNavigationHidden) {
			mListeners.get(tab).onTabUnselected(tab, ft);
		}
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		mListeners.get(tab).onTabReselected(tab, ft);
	}
}
