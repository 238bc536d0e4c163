package com.zalvino.wmlistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a "StartListener" broadcast, asks for the watermark detector to start ("startrequest").
 */
public class StartListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent("startrequest").setPackage(context.getPackageName()));
	}
}
