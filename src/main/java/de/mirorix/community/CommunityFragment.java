package de.mirorix.community;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;

import de.mirorix.bundles.LoginData;

/**
 * Base of the community fragments; mListener is the host activity if it implements
 * ICommunityListener, otherwise null.
 */
public class CommunityFragment extends SherlockFragment {

	public interface ICommunityListener {
		void onAutoLoginRequest(LoginData loginData);
	}

	protected ICommunityListener mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mListener = activity instanceof ICommunityListener ? (ICommunityListener) activity : null;
	}

	@Override
	public void onDetach() {
		mListener = null;
		super.onDetach();
	}
}
