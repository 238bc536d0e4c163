/*
 * Writes debug, info, warning and verbose messages to Android's log under one tag.
 */
package Eywa;

import android.util.Log;

/**
 * The SDK's log, under the tag "EywaSDK".
 */
public class Logger {
	static final String TAG = "EywaSDK";

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	/**
	 * The label is joined with no separator: debug("id ", "7") logs "id 7".
	 */
	public static void debug(String label, String message) {
		Log.d(TAG, label + message);
	}

	public static void info(String message) {
		Log.i(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void verbose(String label, String message) {
		Log.v(TAG, label + message);
	}
}
