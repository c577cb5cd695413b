/*
 * Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient (no
 * served jar), written from its callers in this app: the callbacks of a client's connection.
 */
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
