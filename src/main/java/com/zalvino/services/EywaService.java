package com.zalvino.services;

import Eywa.AppState;
import Eywa.DatabaseManager;
import Eywa.Logger;

import android.content.Context;
import android.database.Cursor;
import android.os.RemoteException;

import com.zalvino.detector.WatermarkDetector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the connection to the watermark detector and turns a detected watermark into the app's
 * notification.
 */
public class EywaService {

	/** The connection to the detector; listener is null until init. */
	public static class DetectorConnection {
		public WatermarkDetector listener;
	}

	public static final DetectorConnection connection = new DetectorConnection();

	public static void init(Context ctx) {
		if (connection.listener == null)
			connection.listener = new WatermarkDetector(ctx);
	}

	public static void stopDetection() {
		try {
			if (connection.listener != null && connection.listener.isRunning())
				connection.listener.stop();
		} catch (RemoteException e) {
			Logger.warn("stop detection " + e);
		}
	}

	/**
	 * While notifications are enabled, hands the app the first stored session of the watermark as
	 * {"class", "title", "subtitle"}.
	 */
	public static void onWatermarkDetected(long watermarkId, Context ctx) {
		if (!AppState.notificationsEnabled || AppState.appInterface == null)
			return;
		try (Cursor c = DatabaseManager.getHelper(ctx).getReadableDatabase().query("INTERACTIVETB",
				new String[] { "CLASS", "TITLE", "SUBTITLE" }, "WATERMARKID=?", new String[] { String.valueOf(watermarkId) },
				null, null, "_id")) {
			if (!c.moveToFirst()) {
				Logger.info("no session stored for watermark " + watermarkId);
				return;
			}
			JSONObject message = new JSONObject().put("class", c.getString(0)).put("title", c.getString(1))
					.put("subtitle", c.getString(2));
			AppState.appInterface.SetNotification(message.toString());
		} catch (JSONException e) {
			Logger.warn("notification " + e);
		}
	}
}
