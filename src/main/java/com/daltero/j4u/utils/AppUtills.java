/*
 * Static helpers with no state of their own. Each call looks up the system service or the
 * resources again from the Context passed in.
 */
package com.daltero.j4u.utils;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

/**
 * Checks of the device state (network, GPS), a dp to pixel conversion and text checks shared by
 * the screens and receivers.
 */
public class AppUtills {

	/**
	 * True when the device has an active network that is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, and that gives false
		// here.
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * True when the GPS location provider is switched on.
	 */
	public static boolean isGPSAvailable(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// Reports whether the provider is switched on in settings, not whether a position fix
		// exists.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Converts dp to pixels with the display density, rounded to the nearest pixel.
	 */
	public static int convertToDpi(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values: 7 dp at density 1.5 is 10.5, plus
		// 0.5, giving 11.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * True for a non-null string that is not empty once trimmed.
	 */
	public static boolean isValidString(String string) {
		return string != null && string.trim().length() > 0;
	}

	public static boolean isValidString(TextView textView) {
		// Text of spaces only counts as not valid.
		return isValidString(textView.getText().toString());
	}
}
