package com.solrinex.api;

import android.util.Log;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public final class AuthenticateResponse extends SolrinexResponse {

	private static final long ONE_SECOND = 1000L;
	private static final long ONE_MINUTE = 60L * ONE_SECOND;

	
	private static final String TAG = "twitvidsdk/AuthenticateResponse";

	private final AuthenticateCallback mCallback;

	private String mToken;
	private long mTimeToLive;
	private long mExpiry;
	private byte[] ImageData;

	
	AuthenticateResponse(final AuthenticateCallback callback,final String fToken, final long fTimeToLive, final long expiry, final byte [] fImageData) {
		super(callback);
		mToken = fToken;
		mTimeToLive = fTimeToLive;
		mCallback = callback;
		
	}
	
	AuthenticateResponse(final AuthenticateCallback callback) {
		super(callback);
		mCallback = callback;
	}
	
	@Override
	void process(JSONObject response) throws JSONException, SolrinexException {
		
		super.process(response);
				
		Log.i(TAG, "processing response");
		final JSONObject rsp = response.getJSONObject("rsp");
		mToken = rsp.getString("token");
		mTimeToLive = Long.parseLong(rsp.getString("ttl"));
		mExpiry = System.currentTimeMillis() + (mTimeToLive*ONE_MINUTE);

		final String mUrl = rsp.getString("profilepic");
		
		if(mUrl.length() > 0)
		{
			try
			{

				HttpURLConnection mc; 
				mc = (HttpURLConnection) new URL(mUrl).openConnection(); 
	
				// Download the data:
				DataInputStream ist = new DataInputStream(mc.getInputStream());
				int length = mc.getContentLength();
				ImageData = new byte[length];
	
	
				ist.readFully(ImageData);
				
				Log.i(TAG, "Profile loaded of length "+length+" and stored in "+ImageData);				
			}catch(Exception e)
			{
				Log.e(TAG, "Error while fetching Profile", e);
				throw new SolrinexException("1002","profile failed to load" +
						e.getLocalizedMessage());
			}

		}
		else
		{
		ImageData = rsp.getString("profvalue").getBytes();
		}
		
	}

	public String getToken() {
		return mToken;
	}
	

	public long getTimeToLive()	{
		return mTimeToLive;
	}
	
	public long getExpiry(){
		return mExpiry;
	}
	
	public byte[] getImageData(){
		return ImageData;
	}

	@Override
	void callback()
	{
		mCallback.onAuthenticate(this);
	}

}
