/*
 * Whenever this receiver fires and AppUtills.isNetworkAvailable holds, it sends an app broadcast
 * with action "WIFI"; without a network it only logs.
 */
package com.daltero.j4u.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.daltero.j4u.utils.AppUtills;

public class WifiBroadCostReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
				
		if (AppUtills.isNetworkAvailable(context)) {
			
			Intent networkIntent = new Intent();
			networkIntent.setAction("WIFI");
			context.sendBroadcast(networkIntent);
			
			Log.v("wifi state message ","network connected");
		}
		else
		{
			Log.v("wifi state message ","network Disconnected");
		}
	}
}
