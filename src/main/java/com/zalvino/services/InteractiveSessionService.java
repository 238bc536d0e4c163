/*
 * Pulls up to 1000 interactive-session documents from the search endpoint of the server stored
 * under ServerLocation. It inserts each document whose _id AlarmScheduler.getSessionById cannot
 * find, giving it the row index after the highest stored _id. The inserts run while holding the
 * lock of the shared databaseManager. After the loop, the cached sessions are dropped and the
 * manager is reloaded. A network, parse or insert failure is logged and ends the run before that
 * refresh.
 */
package com.zalvino.services;

import Eywa.AppState;
import Eywa.DatabaseManager;
import Eywa.Logger;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.zalvino.eywasdk.AlarmScheduler;
import com.zalvino.eywasdk.SessionHelper;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the session table with the backend's interactive sessions that are not stored yet.
 */
public class InteractiveSessionService extends IntentService {

	public InteractiveSessionService() {
		super("InteractiveSession");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (AppState.context == null)
			return;
		String location = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).getString("ServerLocation", "");
		if (location.length() == 0) {
			Logger.warn("Unable to get server location");
			return;
		}
		if (AppState.databaseManager == null)
			AppState.databaseManager = new DatabaseManager(AppState.context);
		try {
			// substring drops the stored location's last character, so a location ending in "/"
			// gives a single slash before "elasticsearch". An empty location has already returned
			// above, so the end index is never -1.
			String body = new DefaultHttpClient().execute(new HttpGet(location.substring(0, location.length() - 1)
					+ "/elasticsearch?index=interactivesession&m=search&q=*&size=1000"), new BasicResponseHandler());
			JSONArray hits = new JSONObject(body).getJSONObject("hits").getJSONArray("hits");
			synchronized (AppState.databaseManager) {
				for (int i = 0; i < hits.length(); i++) {
					JSONObject source = hits.getJSONObject(i).getJSONObject("_source");
					String objectId = hits.getJSONObject(i).getString("_id");
					// A session already stored or cached is skipped, so running the sync again
					// adds only new ones. nextIndex is read for each insert, so consecutive new
					// rows get consecutive _id values.
					if (AlarmScheduler.getSessionById(objectId) == null)
						AppState.databaseManager.insertSession(
								SessionHelper.createSession(objectId, source, SessionHelper.nextIndex()));
				}
			}
			SessionHelper.notifySessionsUpdated();
		} catch (Exception e) {
			Logger.warn("Couldnt download sessions " + e);
		}
	}
}
