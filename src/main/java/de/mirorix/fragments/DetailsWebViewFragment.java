package de.mirorix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import de.mirorix.bundles.WeatherDay;
import de.mirorix.objects.Weather;
import de.mirorix.templates.DetailsTemplate;
import de.mirorix.views.WeatherDayView;

/**
 * Web view tab of the details screen; argument "IDetailsFragment-tabtype" names the tab (DETAILS,
 * LIFTS, ELEVATIONPROFILE or OFFLINE) whose HTML is shown.
 */
public class DetailsWebViewFragment extends IDetailsFragment.Tab {

	private WebView mWebView;
	/** the weather days above the details */
	private LinearLayout mWeather;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		// the elevation profile image is set by a script once it is generated
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWeather = new LinearLayout(getActivity());
		mWeather.setOrientation(LinearLayout.VERTICAL);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mWeather);
		layout.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		showData();
		return layout;
	}

	@Override
	public void onDestroyView() {
		mWebView = null;
		mWeather = null;
		super.onDestroyView();
	}

	@Override
	protected void showData() {
		if (mWebView != null && mData != null) {
			DetailsTabType tabType = DetailsTabType.valueOf(getArguments().getString("IDetailsFragment-tabtype"));
			new DetailsTemplate(getActivity(), tabType).showContent(mWebView, mData);
			Weather weather = mData.getWeather();
			mWeather.removeAllViews();
			if (tabType == DetailsTabType.DETAILS && weather != null) {
				for (Weather.DayDescription day : weather.getDays()) {
					Bundle bundle = new Bundle();
					bundle.putParcelable(WeatherDay.BUNDLE_KEY, new WeatherDay(weather.getLocation(), day));
					mWeather.addView(new WeatherDayView(getActivity(), bundle));
				}
			}
		}
	}
}
