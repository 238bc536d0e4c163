package com.zalvino.eywasdk;

import Eywa.AppState;
import Eywa.DatabaseManager;

import android.database.Cursor;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers from the stored interactive sessions.
 */
public class AlarmScheduler {

	/** The stored session with that object id, its columns as keys (LOGO, RESPONSE, TITLE, ...); null if none. */
	public static JSONObject getSessionById(String objectId) {
		JSONObject cached = AppState.sessionCache.get(objectId);
		if (cached != null)
			return cached;
		try (Cursor c = DatabaseManager.getHelper(AppState.context).getReadableDatabase()
				.query("INTERACTIVETB", null, "OBJECTID=?", new String[] { objectId }, null, null, "_id")) {
			if (!c.moveToFirst())
				return null;
			JSONObject session = new JSONObject();
			for (int i = 0; i < c.getColumnCount(); i++)
				session.put(c.getColumnName(i), c.getString(i));
			AppState.sessionCache.put(objectId, session);
			return session;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The start of the next stored session after now; null if none. */
	public static Date getNextSession() {
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		try (Cursor c = DatabaseManager.getHelper(AppState.context).getReadableDatabase()
				.rawQuery("SELECT MIN(STARTTIME) FROM INTERACTIVETB WHERE STARTTIME > ?", new String[] { now })) {
			return c.moveToFirst() && !c.isNull(0) ? new Date(c.getLong(0) * 1000) : null;
		}
	}
}
