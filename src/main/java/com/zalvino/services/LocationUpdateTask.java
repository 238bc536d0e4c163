/*
 * Posts the two Double parameters, longitude first and latitude second, as {"Longitude",
 * "Latitude"} to the update endpoint of the installation document named by the stored
 * InstallationId. The server is the one stored as ServerLocation. The result is the response body,
 * or null when either preference is empty or the request fails.
 */
package com.zalvino.services;

import Eywa.AppState;
import Eywa.Logger;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Sends {longitude, latitude} to the installation document, as UPDATEFACEBOOK sends its field.
 */
public class LocationUpdateTask extends AsyncTask<Double, Void, String> {

	@Override
	protected String doInBackground(Double... params) {
		String url = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).getString("ServerLocation", "");
		String id = AppState.context.getSharedPreferences("eywasdkprefs", Context.MODE_PRIVATE).getString("InstallationId", "");
		if (url.length() == 0 || id.length() == 0)
			return null;
		try {
			// As in the session sync, the location's last character is cut off before the path is
			// added, so a trailing "/" is not doubled.
			HttpPost post = new HttpPost(url.substring(0, url.length() - 1)
					+ "/elasticsearch?index=installation&type=ins&m=update&id=" + id);
			post.setEntity(new StringEntity(new JSONObject().put("Longitude", params[0]).put("Latitude", params[1]).toString()));
			return new DefaultHttpClient().execute(post, new BasicResponseHandler());
		} catch (Exception e) {
			Logger.warn("location update " + e);
			return null;
		}
	}
}
