/*
 * Inflates the shared fragment layout and, on first creation only, asks the listener to log in
 * automatically when the passed login data, or default data if none was passed, allows it.
 */
package de.mirorix.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.bundles.LoginData;

public class AutoLoginFragment extends CommunityFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_activity, container,
				false);

		// This is skipped when the fragment is restored from saved state, so recreating it, for
		// example on rotation, does not request a second login.
		if (savedInstanceState == null) {
			LoginData loginData;
			if (getArguments() != null) {
				loginData = getArguments().getParcelable("loginData");
			} else {
				loginData = new LoginData();
			}

			if (loginData.autoLogin() && mListener != null) {
				mListener.onAutoLoginRequest(loginData);
			}
		}

		return rootView;
	}
}
