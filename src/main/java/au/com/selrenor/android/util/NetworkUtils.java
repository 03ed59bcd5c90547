/*
 * Reports whether the device has an active network connection, and whether Wi-Fi in particular is
 * connected, through a ConnectivityManager fetched once from the application context and kept in a
 * static field.
 */
package au.com.selrenor.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.com.selrenor.android.App;

public class NetworkUtils {

	private static ConnectivityManager connectivityManager;

	private static ConnectivityManager getConnectivityManager() {
		// The lookup happens on first use, so the App context must be ready before either check
		// runs.
		if (connectivityManager == null) {
			connectivityManager = (ConnectivityManager) App.getInstance().getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		}

		return connectivityManager;
	}

	/**
	 * @return true if a connection is currently active.
	 */
	public static boolean isNetworkConnected() {
		NetworkInfo info = getConnectivityManager().getActiveNetworkInfo();
		return (info != null) && info.isConnected();
	}

	/**
	 * @return true if a Wi-Fi connection is currently active.
	 */
	public static boolean isWifiConnected() {
		NetworkInfo info = getConnectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return (info != null) && info.isConnected();
	}
}
