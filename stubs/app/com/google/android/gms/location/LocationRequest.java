/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (no served
 * jar), written from its callers in this app: how often location updates are wanted.
 */
package com.google.android.gms.location;

public class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Both intervals start at 0; the library defaults to a one-hour interval.
	 */
	private long interval;
	private long fastestInterval;
	private int priority = PRIORITY_HIGH_ACCURACY;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	/**
	 * The shortest time between updates handed to the LocationManager.
	 */
	long getMinTime() {
		return Math.min(interval, fastestInterval);
	}
}
