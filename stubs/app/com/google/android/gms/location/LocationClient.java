/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationClient (no served
 * jar), written from its callers in this app. It hands on to the device's
 * android.location.LocationManager: the last known location of its providers, and updates from
 * its enabled providers delivered on the main looper.
 */
package com.google.android.gms.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;

public class LocationClient {

	private final LocationManager locationManager;
	private final ConnectionCallbacks connectionCallbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	private final Runnable connected = new Runnable() {
		@Override
		public void run() {
			connectionCallbacks.onConnected(null);
		}
	};

	/**
	 * connectionFailedListener is ignored, so onConnectionFailed is never called here; in the
	 * library it reports a failed connection.
	 */
	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		this.connectionCallbacks = connectionCallbacks;
	}

	/**
	 * Reports onConnected on the main looper.
	 */
	public void connect() {
		handler.post(connected);
	}

	/**
	 * Drops a connection report that has not run yet.
	 */
	public void disconnect() {
		handler.removeCallbacks(connected);
	}

	/**
	 * The newest last known location over all providers, or null when none has one.
	 */
	public Location getLastLocation() {
		// Works before connect() too, as does requestLocationUpdates; the library throws
		// IllegalStateException when the client is not connected.
		Location best = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/**
	 * Asks every enabled provider for updates, delivered to the listener on the main looper.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		android.location.LocationListener managerListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		removeLocationUpdates(listener);
		listeners.put(listener, managerListener);
		for (String provider : locationManager.getProviders(true)) {
			// The request's priority is ignored and the minimum distance is 0, while the library's
			// fused provider uses the priority.
			locationManager.requestLocationUpdates(provider, request.getMinTime(), 0, managerListener,
					Looper.getMainLooper());
		}
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener managerListener = listeners.remove(listener);
		if (managerListener != null) {
			locationManager.removeUpdates(managerListener);
		}
	}
}
