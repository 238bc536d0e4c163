package Eywa;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * Keeps the licence key that the licence server accepted, with the backend location it gave.
 */
public class LicenseManager {
	static final String PREFS = "eywalicense";

	/** 0 when key is the stored licence, 1 otherwise. */
	public static int checkStoredKey(String key, Context ctx) {
		String stored = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("LicenseKey", null);
		return key != null && key.equals(stored) ? 0 : 1;
	}

	public static void storeKey(String key, String serverLocation, Context ctx) {
		ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("LicenseKey", key)
				.putString("ServerLocation", serverLocation).commit();
	}

	public static String getServerLocation() {
		return AppState.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("ServerLocation", "");
	}

	/** The licence server's address, from the app's "eywa.LicenseServer" meta-data. */
	public static String getLicenseServer(Context ctx) {
		try {
			return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA)
					.metaData.getString("eywa.LicenseServer");
		} catch (Exception e) {
			Logger.warn("no licence server set: " + e);
			return null;
		}
	}
}
