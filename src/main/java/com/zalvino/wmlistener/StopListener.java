package com.zalvino.wmlistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * On a "StopListener" broadcast, asks for the watermark detector to stop ("stoprequest").
 */
public class StopListener extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		context.sendBroadcast(new Intent("stoprequest").setPackage(context.getPackageName()));
	}
}
