/*
 * When this receiver fires and AppUtills.isGPSAvailable reports GPS, it sends an app broadcast
 * with action "GPS"; otherwise it only logs the disconnect.
 */
package com.daltero.j4u.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltero.j4u.utils.AppUtills;

public class GPSBroadCostReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
				
		if(AppUtills.isGPSAvailable(context)){
			Intent gpsIntent = new Intent();
			gpsIntent.setAction("GPS");
			context.sendBroadcast(gpsIntent);
		}
		else
		{
			Log.v("gps state message ","GPS Disconnected");
		}
    		
	}	
}
