package de.mirorix.community;

import android.content.Context;
import android.content.SharedPreferences;

import de.mirorix.application.MyApplication;
import de.mirorix.bundles.LoginData;

/**
 * Community data kept in the app's preferences: the login data of the last successful login.
 */
public class CommunityBundles {

	private static final String PREFERENCES = "community";

	private final SharedPreferences mPreferences = MyApplication.getAppContext()
			.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);

	/** Without stored data this is an empty LoginData (auto-login off). */
	public LoginData loadLoginData() {
		String user = mPreferences.getString("user", null);
		if (user == null) {
			return new LoginData();
		}
		return new LoginData(user, mPreferences.getString("password", ""),
				mPreferences.getBoolean("autoLogin", false));
	}

	public void storeLoginData(LoginData loginData) {
		mPreferences.edit().putString("user", loginData.getUser())
				.putString("password", loginData.getPassword())
				.putBoolean("autoLogin", loginData.autoLogin()).commit();
	}
}
