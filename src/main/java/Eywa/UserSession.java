package Eywa;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This device and its user as the backend knows them.
 */
public class UserSession {
	private static final UserSession instance = new UserSession();

	public static UserSession getInstance() {
		return instance;
	}

	/** The Wi-Fi MAC address, or 02:00:00:00:00:00 where the system hides it. */
	public String getMacAddress() {
		WifiManager wifi = (WifiManager) AppState.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "02:00:00:00:00:00" : mac;
	}

	/** The installation document for the backend. */
	public JSONObject getInstallationInfo() {
		JSONObject info = new JSONObject();
		try {
			info.put("MACAddress", getMacAddress());
			info.put("UserName", AppState.userName == null ? "" : AppState.userName);
			info.put("UpdatedAt", new JSONArray().put(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US).format(new Date())));
		} catch (JSONException e) {
			Logger.warn("installation info " + e);
		}
		return info;
	}

	/** The user's id with the backend: the stored installation id, or the MAC address before one is stored. */
	public String getUserId() {
		String id = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).getString("InstallationId", "");
		return id.length() > 0 ? id : getMacAddress();
	}
}
