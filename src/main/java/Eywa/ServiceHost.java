package Eywa;

import android.content.Context;

/**
 * Holds the context the SDK's services were started from.
 */
public class ServiceHost {
	final Context context;

	public ServiceHost(Context context) {
		this.context = context;
	}
}
