package com.zalvino.eywasdk;

/**
 * What the app implements to be told of the SDK's notifications.
 */
public interface AppInterface {

	/** message is JSON with "class", "title" and "subtitle". */
	void SetNotification(String message);
}
