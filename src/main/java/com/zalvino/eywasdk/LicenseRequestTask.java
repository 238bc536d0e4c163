package com.zalvino.eywasdk;

import Eywa.Logger;

import android.os.AsyncTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * GETs the licence server's answer for checkLicense; the result is the response body, "" on failure.
 */
public class LicenseRequestTask extends AsyncTask<String, Void, String> {
	final SDKInitializer initializer;

	public LicenseRequestTask(SDKInitializer initializer) {
		this.initializer = initializer;
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			return new DefaultHttpClient().execute(new HttpGet(urls[0]), new BasicResponseHandler());
		} catch (Exception e) {
			Logger.warn("licence request failed " + e);
			return "";
		}
	}
}
