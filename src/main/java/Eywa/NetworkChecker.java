/*
 * Reports whether the active network is connected; a null context or no active network counts as
 * not connected.
 */
package Eywa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class NetworkChecker {
	private final Context context;

	public NetworkChecker(Context context) {
		this.context = context;
	}

	public boolean isConnected() {
		// False rather than an exception when the checker was built before any context existed.
		if (context == null)
			return false;
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// An active but still connecting network counts as not connected.
		return info != null && info.isConnected();
	}
}
