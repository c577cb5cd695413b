/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (no
 * served jar), written from its callers in this app. The location stand-in hands on to the
 * device's LocationManager, so the service is available when the device has one.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return context.getSystemService(Context.LOCATION_SERVICE) != null ? ConnectionResult.SUCCESS
				: ConnectionResult.SERVICE_MISSING;
	}
}
