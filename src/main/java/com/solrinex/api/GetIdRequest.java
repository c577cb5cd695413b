/*
 * Asks the server for an id and sends only the authentication fields from AuthenticatedRequest,
 * since prepare is not overridden. The callback is bound into a GetIdResponse, which reads
 * media_id from the reply and notifies it.
 */
package com.solrinex.api;

import android.content.Context;

/**
 * This is a <code>SolrinexRequestBuilder</code> for the getId API call.
 */
public final class GetIdRequest extends AuthenticatedRequest
{

	private final GetIdCallback mCallback;

	/**
	 * Constructs a new GetId request using the given token.
	 * 
	 * @param token
	 *            the token to identify with.
	 * @param callback
	 *            the callback when response.
	 */
	public GetIdRequest(String token, GetIdCallback callback)
	{
		// With a token, no authentication call is made.
		super(token);
		mCallback = callback;
	}

	/**
	 * Constructs a new GetId request using stored credentials.
	 * 
	 * @param callback
	 *            the callback when response.
	 */
	public GetIdRequest(Context ctx, GetIdCallback callback)
	{
		// Runs the stored-credential authentication inside super before the callback is stored.
		super(ctx);
		mCallback = callback;
	}

	/**
	 * Constructs a new GetId request using given credentials.
	 * 
	 * @param username
	 *            the username to identify with.
	 * @param password
	 *            the password to identify with.
	 * @param callback
	 *            the callback when response.
	 */
	public GetIdRequest(String username, String password, GetIdCallback callback)
	{
		super(username, password);
		mCallback = callback;
	}

	/**
	 * Constructs a new GetId request using given credentials.
	 * 
	 * @param username
	 *            the username to identify with.
	 * @param password
	 *            the password to identify with.
	 * @param callback
	 *            the callback when response.
	 */
	public GetIdRequest(String username, String password, Context ctx, GetIdCallback callback)
	{
		// The argument order differs from CreatePlaylistRequest. This form authenticates with the
		// given credentials during construction and keeps them for prepare to fall back on.
		super(ctx, username, password);
		mCallback = callback;
	}
	
	
	@Override
	SolrinexResponse createResponse()
	{
		return new GetIdResponse(mCallback);
	}

	@Override
	String createUrl()
	{
		return API_URL + "getId";
	}

}
