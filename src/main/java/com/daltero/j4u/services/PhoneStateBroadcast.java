/*
 * Starts the ad overlay service when this receiver fires, unless that service is already running.
 * The received Context is kept in a field so the running-service lookup can use it. OverlayService
 * starts only when a network is available, authentication is complete and ads on calls are
 * enabled. A ServiceConnection is also kept, which stores or clears the bound OverlayService.
 */
package com.daltero.j4u.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.daltero.j4u.utils.AppUtills;
import com.daltero.j4u.utils.Just4uSharedPreferences;

import java.util.List;

public class PhoneStateBroadcast extends BroadcastReceiver{

	private Context context=null;
	

	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Must be set before isServiceRunning, which reads this field to reach the
		// ActivityManager.
		this.context =context;
		Log.v("call state","on receive");
		
		if(!isServiceRunning("com.daltero.j4u.services.OverlayService"))
		{
			Log.v("call state","on receive does not exists");
			// authentication_completed defaults to false and ads_on_call defaults to true, so an
			// authenticated user who never changed the ads setting still gets the overlay.
			SharedPreferences preferences = Just4uSharedPreferences.getInstance(this.context).getpreferences();
			boolean auth = preferences.getBoolean("authentication_completed", false);
			boolean isadsDisplayble = preferences.getBoolean("ads_on_call",true);
			Log.v("auth",""+auth);
			Log.v("ads display",""+isadsDisplayble);
			
		if(AppUtills.isNetworkAvailable(context))
		{
		if(auth){
			if(isadsDisplayble){
			Intent serviceIntent = new Intent(context, OverlayService.class);
			context.startService(serviceIntent);
			}
		}
		}
		}
		
				
    		
	}
	
	
	
	private boolean isServiceRunning(String serviceClassName){
	    final ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
	    // Only the first 50 services that ActivityManager reports are scanned; a match on the
	    // fully qualified class name sets the result, and the loop does not stop early.
	    final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(50);

	    boolean isServiceFound = false;

	    for (int i = 0; i < services.size(); i++) {
	        if (services.get(i).service.getClassName().equals(serviceClassName)) {
	            isServiceFound =  true;
	        }
	    }
	    return isServiceFound;
	}

	public OverlayService mBoundService;



public ServiceConnection mConnection = new ServiceConnection() {
	    public void onServiceConnected(ComponentName className, IBinder service) {
	       
	    	mBoundService = ((OverlayService.LocalBinder)service).getService();
	    	Log.v("call state","onServiceConnected");
	    }

	    public void onServiceDisconnected(ComponentName className) {
	        // This is called when the connection with the service has been
	        // unexpectedly disconnected -- that is, its process crashed.
	        // Because it is running in our same process, we should never
	        // see this happen.
	    	Log.v("call state","onServiceDisconnected");
	    	
	        mBoundService = null;
	    }

};

}
