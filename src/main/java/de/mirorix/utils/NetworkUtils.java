/*
 * Reports whether any network, or Wi-Fi in particular, is currently connected, using the
 * ConnectivityManager of the application context.
 */
package de.mirorix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.mirorix.application.MyApplication;

public final class NetworkUtils {

	public static boolean isNetworkAvailable() {
		// With no active network the info is null, which counts as unavailable; a network that is
		// still connecting also counts as unavailable.
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiAvailable() {
		NetworkInfo info = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	private static ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
