/*
 * Wraps a caller's authentication callback so that a successful login is also persisted.
 * onAuthenticate hands the response to the wrapped callback first and then to save, which writes
 * the username, password, token, expiry and image bytes into the preferences that
 * AuthenticateRequest.load_not_null reads. The credentials it saves are the ones captured at
 * construction, not any taken from the response.
 */
package com.solrinex.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.nio.charset.Charset;

/**
 *
 * @hide 
 *
 */
public class AuthenticateRequestWrapper implements AuthenticateCallback {
	private AuthenticateCallback mCallback;
	private static String TAG = "twitvidsdk/AuthenticateRequestWrapper";
	private String mUsername;
	private String mPassword;
	private AuthenticateResponse mResponse;

	Context myctx;

	public AuthenticateRequestWrapper(AuthenticateCallback Callback, Context ctx,
			String Username, String Password) {
		mCallback = Callback;
		myctx = ctx;
		mUsername = Username;
		mPassword = Password;
	}

	private void save(AuthenticateResponse rResponse) {


		AuthenticateResponse mResponse = rResponse;
	
		// Saving needs a context, an ok response and a status id equal to the one fakejson writes;
		// in every other case the method only logs.
		if (myctx != null) {
			Log.v(TAG, "now saving token and username " + mResponse.getUserId()+" from response code "+mResponse.getStatusId());
				if( !mResponse.isOk()) {
					Log.e(TAG, "Response is not OK, we are not saving results");
				} else {
						if(mResponse.getStatusId() == null) {
							Log.e(TAG, "Attemtping to fetch statusid from response ("
								+ mResponse +
								"/" + rResponse +
								") gave null value");
						}else {
							if (!mResponse.getStatusId().equals("1111")) {
								Log.e(TAG, "StatusID is not OK, not saving result");
							} else {
								
									
								Log.v(TAG, "Response code was equal to 1111");
								Log.v(TAG, "token expires in " + mResponse.getExpiry() + 
										" from a TTL of" + mResponse.getTimeToLive());
								
								SharedPreferences pref = myctx.getSharedPreferences(AuthenticateRequest.PREFS_NAME, Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref.edit();
		
								editor.putString("username", mUsername);
								editor.putString("password", mPassword);
								editor.putString("token", mResponse.getToken());
								editor.putLong("tokenexpirery",mResponse.getExpiry());
								// Encoded with the same single-byte charset that load_not_null
								// decodes with, so the bytes round-trip unchanged.
								editor.putString("imagedata",new String(mResponse.getImageData(), Charset.forName("ISO-8859-1")));
								editor.commit();
							}
						}
				}
		}
	}

	@Override
	public void onAuthenticate(AuthenticateResponse response) {
		Log.v(TAG,"calling actual callback");
		if (mCallback != null) {
			mCallback.onAuthenticate(response);
		}
		Log.v(TAG,"calling our callback");
		save(response);
	}

	@Override
	public void invokeCallback(Runnable runnable) {
		Log.v(TAG,"invokeCallBack runnable");
		// Without a wrapped callback, the runnable runs on the calling thread.
		if (mCallback != null) {
			mCallback.invokeCallback(runnable);
		} else {
			runnable.run();
		}
	}

}
