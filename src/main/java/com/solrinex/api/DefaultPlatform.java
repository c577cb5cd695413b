/*
 * Platform that opens plain URL connections, logs to the Android log and sets upload size caps by
 * the number of failed attempts.
 */
package com.solrinex.api;

import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

/**
 *
 * @hide
 *
 */
public class DefaultPlatform implements Platform
{

	private String TAG="twitvidsdk";


	@Override
	public URLConnection connect(String url) throws IOException
	{
		return new URL(url).openConnection();
	}

	
	@Override
	public long getMaxUploadSize()
	{
		return -1;
	}

	@Override
	public long getMaxUploadSize(int failureAttempt)
	{
	
		final long NONE = -1;
		final long ONETEN_SIXTY_VIDEO = 270336;
		final long EIGHTY_VIDEO = 20971520;
		

			// Negative counts are mirrored, but Integer.MIN_VALUE stays negative and falls to the
			// smaller cap. Attempt 0 gives -1, attempt 1 the larger cap and any later attempt the
			// smaller one.
			if (failureAttempt < 0){
				failureAttempt = -failureAttempt;
			}
		
		if( failureAttempt == 0)
		{
			return NONE;
		}
		else if( failureAttempt == 1 )
		{
			return EIGHTY_VIDEO;
		}
		
		
		return ONETEN_SIXTY_VIDEO;
	}

	
	@Override
	public boolean isLogEnabled()
	{
		return true;
	}

	
	@Override
	public void log(String message)
	{
		Log.v(TAG, message);
	}
}
