package com.zalvino.detector;

import android.content.Context;
import android.os.RemoteException;

/**
 * Stand-in for the SDK's audio watermark detector (a device and its engine), which is not here.
 * It only keeps whether it was started; a detection arrives as the TRIGGER_DETECTED broadcast.
 */
public class WatermarkDetector {
	private boolean running;

	public WatermarkDetector(Context context) {
	}

	public boolean isRunning() throws RemoteException {
		return running;
	}

	public void start() throws RemoteException {
		running = true;
	}

	public void stop() throws RemoteException {
		running = false;
	}
}
