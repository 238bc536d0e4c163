/*
 * Gives the device's last known longitude and latitude, preferring the GPS fix over the network
 * one. It returns null when neither provider has a fix or location permission is missing.
 */
package Eywa;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known location.
 */
public class LocationTracker {
	private final LocationManager manager;

	LocationTracker(Context ctx) {
		manager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * A new tracker each call; none is cached.
	 */
	public static LocationTracker getInstance(Context ctx) {
		return new LocationTracker(ctx);
	}

	Location last() {
		try {
			Location gps = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			// Falls back to the network provider only when GPS has no fix.
			return gps != null ? gps : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// Thrown when location permission is missing; it is treated like having no fix.
			return null;
		}
	}

	public Double getLongitude() {
		Location l = last();
		// Boxed Double, so a missing location can be returned as null.
		return l == null ? null : l.getLongitude();
	}

	public Double getLatitude() {
		Location l = last();
		return l == null ? null : l.getLatitude();
	}
}
