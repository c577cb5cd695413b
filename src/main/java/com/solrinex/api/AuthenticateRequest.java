/*
 * Builds the authenticate call and decides whether it needs to reach the network at all.
 * Credentials come from the constructor, from private preferences via load_not_null, or from both;
 * the token, expiry and image bytes come only from preferences. runme asks hasValidToken, and
 * fakejson rebuilds a reply in the shape that AuthenticateResponse.process reads, so a cached
 * login can be replayed. Every constructor wraps the caller's callback in an
 * AuthenticateRequestWrapper, which writes a successful result back into the same preferences.
 */
package com.solrinex.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;

import org.json.me.JSONObject;

public class AuthenticateRequest extends SolrinexRequestBuilder
{

	private static final long ONE_SECOND = 1000L;
	private static final long ONE_MINUTE = 60L * ONE_SECOND;

	public static final String PREFS_NAME = "AuthPrefs";

	private String TAG = "twitvidsdk/authenticaterequest";

	private String mUsername;
	private String mPassword;
	private String mToken;
	private Date mTokenExpirery;
	private byte[] ImageData;

	private AuthenticateCallback mCallback;

	/**
	 * Static, so each constructor replaces the context that every instance's later load and save
	 * use.
	 */
	private static Context myctx;

	/**
	 * Constructs a request using stored credentials.
	 * 
	 * @param callback
	 *            the callback.
	 */
	public AuthenticateRequest(Context ctx, AuthenticateCallback callback)
	{
		myctx = ctx;
		// Stored values are loaded before the wrapper is built, so the wrapper receives the saved
		// username and password.
		load_not_null();
		mCallback = new AuthenticateRequestWrapper(callback, ctx, mUsername, mPassword);
	}

	/**
	 * Constructs a request using credentials that are given.
	 * 
	 * @param username
	 *            the solrinex username.
	 * @param password
	 *            the solrinex password.
	 * @param callback
	 *            the callback.
	 */
	public AuthenticateRequest(String username, String password, Context ctx, AuthenticateCallback callback)
	{
		mUsername = username;
		mPassword = password;
		myctx = ctx;
		// Here the wrapper is built first and keeps the given credentials, even when load_not_null
		// later fills an empty one from preferences.
		mCallback = new AuthenticateRequestWrapper(callback, ctx, mUsername, mPassword);
		load_not_null();
	}

	/**
	 * Constructs a request using credentials that are given.
	 * 
	 * @param username
	 *            the solrinex username.
	 * @param password
	 *            the solrinex password.
	 * @param callback
	 *            the callback.
	 *
	 * @see com.solrinex.api.AuthenticateRequest#AuthenticateRequest(String, String, android.content.Context, AuthenticateCallback)
	 */
	public AuthenticateRequest(String username, String password, AuthenticateCallback callback)
	{
		mUsername = username;
		mPassword = password;
		// With no context, load_not_null loads nothing and the wrapper skips saving.
		myctx=null;
		Log.w(TAG,"called without context, will not be able to save auth token");		
		mCallback = new AuthenticateRequestWrapper(callback, myctx, mUsername, mPassword);
		load_not_null();
	}
	
	private void load_not_null(){
		if(myctx!=null){				
			Log.v(TAG,"loading stored values");
			SharedPreferences pref =myctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			
			
			// A given non-empty username that differs from the saved one ends loading here, so
			// mToken stays null, hasValidToken returns false and runme returns true.
			if ( mUsername != null && mUsername.length() !=0) {
				if (!(mUsername.equals(pref.getString("username","")))){
					//given base username is different to the one we have saved so invalid
					return;
				}				
			} else {
				Log.v(TAG, "Loading username since base name \""+ mUsername + "\" is no good");
				mUsername = pref.getString("username", "");
			}
			
			if( mPassword != null && mPassword.length() !=0) {
				if (!(mPassword.equals(pref.getString("password",""))))	{
					
					return;
				}				
			} else {			
				mPassword = pref.getString("password", "");
			}
	
			
			// Missing preferences give an empty token and an expiry of Date(0), which
			// hasValidToken rejects because it lies in the past.
			if( mToken == null || mToken.length() ==0 ) {				
				mToken = pref.getString("token", "");
			}
			
			if ( mTokenExpirery != null && mTokenExpirery.getTime() != 0L) {
				Log.v(TAG, "not loading tokenexpriery");
			} else {				
				Log.v(TAG, "loading/creating token expirery from "+pref.getLong("tokenexpirery",0L));
				mTokenExpirery = new Date(pref.getLong("tokenexpirery",0L));
			}
			
			if( ImageData == null || ImageData.length ==0 ) {
				// ISO-8859-1 maps each byte to one char and back, so the image bytes survive being
				// stored as a string preference.
				ImageData = pref.getString("imagedata", "").getBytes(Charset.forName("ISO-8859-1"));			
			}
		}
	}

	/**
	 * Return true if we need to run this request (we do not have a valid mToken)
	 *
	 * @return true if we need to run this request
	 */
	@Override
	public boolean runme() {
		boolean should_run;
		// first lets verify that the current token is valid

		if (hasValidToken()) {
			Log.v(TAG, "Skipping auth request as our token is valid");
			should_run = false;
		} else {
			Log.v(TAG, "Running auth request as our token is not valid");
			should_run = true;
		}

		return should_run;
	}

	/**
	 * Return fake json for this request, put in a valid mToken to allow us to skip running the actual request
	 * @return fake json
	 */
	@Override
	public String fakejson() {
		String jtext=null;
		JSONObject response = new JSONObject();
		JSONObject rsp = new JSONObject();
		try {
			rsp.put("token", mToken);
			// Whole minutes left, rounded down: an expiry 10 minutes ahead gives (600000 - 100) /
			// 60000 = 9, so process rebuilds an expiry slightly earlier than the stored one.
			rsp.put("ttl", (mTokenExpirery.getTime() - System.currentTimeMillis() - 100L) / ONE_MINUTE);
			// An empty profilepic makes process take profvalue instead of downloading an image.
			rsp.put("profilepic", "");
			rsp.put("profvalue",new String(ImageData, Charset.forName("ISO-8859-1")));
			rsp.put("stat", "ok");
			// Matches the status id that AuthenticateRequestWrapper requires before it saves a
			// result.
			rsp.put("status_id", "1111");
			rsp.put("user_id",mUsername);
			response.put("rsp", rsp);
			jtext = response.toString();
		} catch (Exception e) {
			// On any failure the method returns null.
			Log.e(TAG, "failed to generate json", e);
		}

		return jtext;
	}

	/**
	 * The token counts as valid when it is non-null and its expiry is not before now. An
	 * empty-string token passes the null check, so for unsaved state the expiry check is what
	 * rejects it.
	 */
	public boolean hasValidToken() {
		boolean valid = false;
		// first lets verify that the current token is valid
		try {
			if (mToken == null) {
				Log.v(TAG, "invalidtoken: no token, so can not be valid");
			}

			else if (mTokenExpirery == null) {
				Log.v(TAG, "invalidtoken: do not have a tokenexpirery");
			} else if (mTokenExpirery.before(new Date())) {
				Log.v(TAG, "invalidtoken: Token is expired (expirery " + mTokenExpirery + ")");
			} else {
				Log.v(TAG, "valid token :)");
				valid = true;
			}
		} catch (Exception e) {
			Log.v(TAG, "invalidtoken: Error occured verifying token", e);
		}
		return valid;
	}

	@Override
	String createUrl()
	{
		return API_URL + "authenticate";
	}

	@Override
	SolrinexResponse createResponse()
	{
		return new AuthenticateResponse(mCallback);
	}

	public String getUsername()
	{
		return mUsername;
	}

	public String getPassword()
	{
		return mPassword;
	}

	@Override
	void prepare(PostData postData) throws IOException
	{
		super.prepare(postData);
		// Null credentials are left out of the post.
		if (mUsername != null) {
			postData.append("username", mUsername);
		}
		if (mPassword != null) {
			postData.append("password", mPassword);
		}
	}

}
