/*
 * Holds a community user name, password and auto-login flag, and carries them through Parcels so
 * they can travel in a Bundle, as CommunityActivity does when it passes the stored login data to
 * its AutoLoginFragment.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Community credentials and whether to log in automatically with them.
 */
public class LoginData implements Parcelable {

	public static final Parcelable.Creator<LoginData> CREATOR = new Parcelable.Creator<LoginData>() {
		@Override
		public LoginData createFromParcel(Parcel in) {
			// Reads user, password and flag in the same order writeToParcel writes them; any
			// nonzero int counts as auto-login on.
			return new LoginData(in.readString(), in.readString(), in.readInt() != 0);
		}

		@Override
		public LoginData[] newArray(int size) {
			return new LoginData[size];
		}
	};

	private String mUser;
	private String mPassword;
	private boolean mAutoLogin;

	/**
	 * No credentials, no auto-login.
	 */
	public LoginData() {
		this("", "", false);
	}

	public LoginData(String user, String password, boolean autoLogin) {
		mUser = user;
		mPassword = password;
		mAutoLogin = autoLogin;
	}

	public String getUser() {
		return mUser;
	}

	public String getPassword() {
		return mPassword;
	}

	public boolean autoLogin() {
		return mAutoLogin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mUser);
		dest.writeString(mPassword);
		// The flag is written as an int, 1 for on and 0 for off.
		dest.writeInt(mAutoLogin ? 1 : 0);
	}
}
