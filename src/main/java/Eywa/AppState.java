package Eywa;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.zalvino.eywasdk.AppInterface;
import com.zalvino.wmlistener.StartListener;
import com.zalvino.wmlistener.StopListener;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * The SDK's static state, shared by the initializer, its services and receivers.
 */
public class AppState {

	public static final int SUCCESS = 0;
	public static final int LICENSE_FAILED = 1;
	public static final int NO_CONTEXT = 2;
	public static final int NO_NETWORK = 3;
	/** Any other failure while initializing or connecting. */
	public static final int ERROR = 4;

	public static Context context;
	/** The "eywasdkprefs" preferences. */
	public static SharedPreferences sdkPrefs;
	public static SharedPreferences debugPrefs;
	public static DatabaseManager databaseManager;
	public static NetworkChecker networkChecker;
	public static ServiceHost serviceHost;
	public static AppInterface appInterface;
	public static StartListener startListener;
	public static IntentFilter startFilter;
	public static StopListener stopListener;
	public static IntentFilter stopFilter;
	/** Stored session row ids (as strings) to their object ids. */
	public static HashMap<String, String> sessionIdMap;
	/** Sessions already read from the store, by object id. */
	public static HashMap<String, JSONObject> sessionCache = new HashMap<>();
	public static String serverLocation;
	public static String installationId;
	public static String userName;
	/** The licence server; InitializeSDK reads it from the app's "eywa.LicenseServer" meta-data. */
	public static String licenseServerUrl;
	public static String sdkVersion = "1.0";
	public static Class mainClass;
	public static int notificationLogo;
	public static int action1Logo;
	public static int action2Logo;
	public static boolean notificationsEnabled = true;
	public static boolean debugMode;
	public static boolean listenerStarted;
	public static boolean listenerStopped;
}
