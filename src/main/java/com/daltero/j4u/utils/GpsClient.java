package com.daltero.j4u.utils;

import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.daltero.j4u.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

/**
 * One-shot location fetch: reports a single location or a failure to GpsListener, then
 * disconnects. A 45-second timer reports failure if nothing arrives first.
 */
public class GpsClient implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {
	private Context mContext;
	/*
	 * Define an request code to send to Google Play services
	 */
	private int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	private CountDownTimer countDownTimer;
	public LocationClient mLocationClient;

	private GpsListener gpsListener;
	private LocationRequest mLocationRequest;
	private LocationListener locationListener;

	public GpsClient(Context context, GpsListener gpsLis) {
		mContext = context;
		gpsListener = gpsLis;
		// The timer starts before the availability check so that servicesConnected can cancel it
		// when Play services is missing.
		startTimer();
		if (servicesConnected()) {

			// Create the LocationRequest object
			mLocationRequest = LocationRequest.create();
			// Set the update interval to 5 milliseconds
			// Note that location updates may be throttled by the system
			mLocationRequest.setInterval(5);
			// Use high accuracy
			mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			// Set the fastest update interval to 1 millisecond
			mLocationRequest.setFastestInterval(1);
			mLocationClient = new LocationClient(context, this, this);

			mLocationClient.connect();

		} else {
			// servicesConnected has reported the failure. mLocationClient is still null here, so
			// this only stops the timer.
			disconnectLocation();
		}
	}

	public void removeListener() {
		gpsListener = null;
	}

	public void disconnectLocation() {
		if (mLocationClient != null && locationListener != null) {
			mLocationClient.removeLocationUpdates(locationListener);
			mLocationClient.disconnect();
		} else if (mLocationClient != null) {
			mLocationClient.disconnect();
		}
		// Every outcome path ends here, so the timer is cancelled once a result or a failure has
		// been reported.
		stopTimer();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

		/*
		 * Google Play services can resolve some errors it detects. If the error
		 * has a resolution, try sending an Intent to start a Google Play
		 * services activity that can resolve error.
		 */
		if (connectionResult.hasResolution()) {
			// mContext must be an Activity here or the cast throws ClassCastException. The outcome
			// returns to that Activity's onActivityResult with request code 9000.
			try {
				// Start an Activity that tries to resolve the error
				connectionResult
						.startResolutionForResult(
								(Activity) mContext,
								CONNECTION_FAILURE_RESOLUTION_REQUEST);
				/*
				 * Thrown if Google Play services canceled the original
				 * PendingIntent
				 */
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnected(Bundle dataBundle) {
		Log.v("", "on conneted");
		// A cached last location is delivered at once. Otherwise updates are requested, and the
		// first one ends the fetch.
		if (mLocationClient.getLastLocation() != null) {
			if (gpsListener != null) {
				gpsListener.onGpsLocationSuccess(mLocationClient.getLastLocation());
			}
			disconnectLocation();
		} else {
			mLocationClient.requestLocationUpdates(mLocationRequest,
					mLocationListener); // LocationListener
		}
	}

	@Override
	public void onDisconnected() {
		if (gpsListener != null) {
			gpsListener.onGpsFailed(new Exception(mContext
					.getString(R.string.notify_unnable_to_fetch)));
		}
		disconnectLocation();
	}

	/**
	 * Only the first update is used: it is reported and then the client disconnects.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (gpsListener != null) {
				gpsListener.onGpsLocationSuccess(location);
			}
			Log.v("location ", "location success" + location);
			disconnectLocation();
		}
	};

	private void startTimer() {
		// 1000 * 45 gives 45,000 ms, ticking every 1,000 ms. The ticks do nothing; only onFinish
		// matters.
		countDownTimer = new CountDownTimer(1000 * 45, 1000) {

			public void onTick(long millisUntilFinished) {

			}

			public void onFinish() {
				if (gpsListener != null) {
					gpsListener.onGpsFailed(new Exception(mContext
							.getString(R.string.notify_unnable_to_fetch)));
				}
				disconnectLocation();
				// Cleared so that a later stopTimer finds nothing to cancel.
				countDownTimer = null;
			}
		};
		countDownTimer.start();
	}

	private void stopTimer() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	private boolean servicesConnected() {

		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(mContext);

		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			return true;

			// Google Play services was not available for some reason
		} else {
			// This failure, with the Play services message, is the only one the listener receives.
			stopTimer();
			if (gpsListener != null) {
				gpsListener.onGpsFailed(new Exception(mContext
						.getString(R.string.notify_googleplay_service)));
			}
			return false;
		}
	}

}
