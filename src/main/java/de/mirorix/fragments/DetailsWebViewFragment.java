package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.objects.DetailedTourOrPoi;
import de.mirorix.templates.DetailsTemplate;

/**
 * Web view tab of the details screen; argument "IDetailsFragment-tabtype" names the tab (DETAILS,
 * LIFTS, ELEVATIONPROFILE or OFFLINE) whose HTML is shown.
 */
public class DetailsWebViewFragment extends SherlockFragment implements IDetailsFragment {

	private volatile DetailedTourOrPoi mData;
	private WebView mWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		// the elevation profile image is set by a script once it is generated
		mWebView.getSettings().setJavaScriptEnabled(true);
		showData();
		return mWebView;
	}

	@Override
	public void onDestroyView() {
		mWebView = null;
		super.onDestroyView();
	}

	@Override
	public void onNewDetailedDataAsync(DetailedTourOrPoi data) {
		mData = data;
	}

	@Override
	public void onNewDetailedData(DetailedTourOrPoi data) {
		mData = data;
		showData();
	}

	private void showData() {
		if (mWebView != null && mData != null) {
			DetailsTabType tabType = DetailsTabType.valueOf(getArguments().getString("IDetailsFragment-tabtype"));
			new DetailsTemplate(getActivity(), tabType).showContent(mWebView, mData);
		}
	}
}
