package com.zalvino.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The SDK's background service that InitializeSDK starts.
 */
public class Simpleservice extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
