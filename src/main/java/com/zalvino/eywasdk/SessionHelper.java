package com.zalvino.eywasdk;

import Eywa.AppState;
import Eywa.DatabaseManager;
import Eywa.InteractiveSession;

import android.database.Cursor;

import org.json.JSONObject;

/**
 * Builds stored sessions from the backend's session documents.
 */
public class SessionHelper {

	public static InteractiveSession createSession(String objectId, JSONObject json, int index) {
		InteractiveSession session = new InteractiveSession();
		session.index = index;
		session.objectId = objectId;
		session.watermarkId = json.optString("WatermarkId");
		session.className = json.optString("Class");
		session.title = json.optString("Title");
		session.subtitle = json.optString("Subtitle");
		session.logo = json.optString("Logo");
		session.response = json.optString("Response");
		session.startTime = json.optLong("StartTime");
		return session;
	}

	/** The row id after the highest stored one. */
	public static int nextIndex() {
		try (Cursor c = DatabaseManager.getHelper(AppState.context).getReadableDatabase()
				.rawQuery("SELECT MAX(_id) FROM INTERACTIVETB", null)) {
			return c.moveToFirst() ? c.getInt(0) + 1 : 1;
		}
	}

	/** Drops the sessions read before and reads the stored ids again. */
	public static void notifySessionsUpdated() {
		AppState.sessionCache.clear();
		if (AppState.databaseManager == null)
			AppState.databaseManager = new DatabaseManager(AppState.context);
		AppState.databaseManager.reload();
	}
}
