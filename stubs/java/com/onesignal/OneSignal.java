package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the OneSignal push service, which is not served here: init only logs.
 */
public class OneSignal {

	public static void init(Context context, String googleProjectNumber, String appId, Object handler) {
		android.util.Log.i("OneSignal", "stand-in init " + googleProjectNumber + " " + appId);
	}
}
