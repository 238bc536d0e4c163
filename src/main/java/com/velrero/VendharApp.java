/*
 * The application object starts the SDK once per process, in onCreate. It passes ThirdActivity as
 * the main screen, the logo drawable and the licence key read from manifest meta-data. It also
 * hands out analytics trackers, building each one the first time its name is asked for.
 */
package com.velrero;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.velrero.utils.Config;
import com.zalvino.eywasdk.SDKInitializer;

import java.util.HashMap;

/**
 * The app: starts the interactive-TV SDK with ThirdActivity as its main screen and keeps the
 * analytics trackers.
 */
public class VendharApp extends Application {

	/**
	 * Static so activities can reach the SDK instance, as SigninActivity does to update the
	 * Facebook id.
	 */
	public static SDKInitializer ei;

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> trackers = new HashMap<>();

	@Override
	public void onCreate() {
		super.onCreate();
		ei = new SDKInitializer();
		// The licence key may be null when the meta-data is missing; it is passed on as it is.
		ei.InitializeSDK(this, ThirdActivity.class, R.drawable.logo, licenseKey());
	}

	/** The SDK licence key, from the "eywa.LicenseKey" meta-data. */
	String licenseKey() {
		try {
			Bundle meta = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
			// metaData is null when the manifest declares no meta-data at all.
			return meta == null ? null : meta.getString("eywa.LicenseKey");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Synchronized so concurrent first calls for one name build only one tracker.
	 */
	public synchronized Tracker getTracker(TrackerName name) {
		if (!trackers.containsKey(name))
			trackers.put(name, GoogleAnalytics.getInstance(this).newTracker(Config.Google_AnalyticsId));
		return trackers.get(name);
	}
}
