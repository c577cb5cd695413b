/*
 * Base for calls that must identify the user, posting either a token or a username and password.
 * Constructors take a token, credentials or a context. The context forms run an
 * AuthenticateRequest at once with this object as its callback; onAuthenticate captures the
 * response and the constructor copies its token. prepare then prefers the token over the
 * credentials.
 */
package com.solrinex.api;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

abstract class AuthenticatedRequest extends SolrinexRequestBuilder
		implements
			AuthenticateCallback {

	private AuthenticateResponse mAuthenticateResponse;
	private String mToken;
	private String mUsername;
	private String mPassword;
	private String TAG = "twitvidsdk/AuthenticatedRequest";

	
	AuthenticatedRequest(String username, String password) {
		mUsername = username;
		mPassword = password;
	}

	
	AuthenticatedRequest(Context ctx) {
		final AuthenticateRequest authenticate = new AuthenticateRequest(ctx, this);
		try {
			buildAndRun(authenticate);
			// Reading the token right after run relies on onAuthenticate having stored the
			// response by then. An IOException is only logged and leaves the token null.
			mToken = mAuthenticateResponse.getToken();
		} catch (IOException e) {
			Log.v(TAG, "an error occured fetching token");
		}
	}

	AuthenticatedRequest(String token) {
		mToken = token;
	}
	
	AuthenticatedRequest(Context ctx, String username, String password) {
		mUsername = username;
		mPassword = password;
		// The credentials are kept as well, so prepare can fall back to them if no token is
		// obtained.
		final AuthenticateRequest authenticate = new AuthenticateRequest(username, password, ctx, this);
		try {
			buildAndRun(authenticate);
			mToken = mAuthenticateResponse.getToken();
		} catch (IOException e) {
			Log.v(TAG, "an error occured fetching token");
		}
	}

	
	@Override
	public void onAuthenticate(AuthenticateResponse response) {
		mAuthenticateResponse = response;
	}

	@Override
	public void invokeCallback(Runnable runnable) {
		// Runs the runnable inline on the calling thread.
		runnable.run();
	}

	private SolrinexRequest buildAndRun(SolrinexRequestBuilder r) throws IOException {
		// Each call builds its request with a fresh DefaultPlatform.
		Platform plat = new DefaultPlatform();
		SolrinexRequest request = r.build(plat);
		request.run();
		return request;
	}

	
	String getToken() {
		return mToken;
	}

	public void setToken(String token) {
		mToken = token;
	}

	public boolean hasToken() {
		return mToken != null;
	}

	public boolean hasCredentials() {
		return mUsername != null && mPassword != null;
	}

	
	String getUsername() {
		return mUsername;
	}


	public void setUsername(String username) {
		mUsername = username;
	}

	
	String getPassword() {
		return mPassword;
	}


	public void setPassword(String password) {
		mPassword = password;
	}

	
	@Override
	void prepare(PostData postData) throws IOException {
		super.prepare(postData);
		if (mToken != null) {
			postData.append("token", mToken);
		} else if (mUsername != null && mPassword != null) {
			postData.append("username", mUsername);
			postData.append("password", mPassword);
		} else {
			// For example, if the context-only constructor fails to fetch a token, both the token
			// and the credentials are null, so this throws.
			throw new IllegalStateException("No credentials found.");
		}
	}

	
}
