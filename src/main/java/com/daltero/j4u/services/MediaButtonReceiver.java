/*
 * Handles media-button broadcasts: a MEDIA_BUTTON intent whose key event is the play key only
 * writes a verbose log entry, and other keys and actions are ignored.
 */
package com.daltero.j4u.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver{
	
		
	@Override
    public void onReceive(Context context, Intent intent) {
			if("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())){                  
        	
        		KeyEvent event = intent.getParcelableExtra( Intent.EXTRA_KEY_EVENT );

                    if (event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY)
                    {
	                            Log.v("received",intent.getAction()+"-------------------------");
	            }

        }
    }

	
}
