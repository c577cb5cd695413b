/*
 * Receives the outcome of one location lookup: a fix or a failure.
 */
package com.daltero.j4u.utils;

import android.location.Location;

public interface GpsListener {
	void onGpsLocationSuccess(Location location);

	void onGpsFailed(Exception ex);
}
