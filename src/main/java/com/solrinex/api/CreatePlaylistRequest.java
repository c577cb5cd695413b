/*
 * Requests a new playlist, adding an optional playlistName to the authentication fields that
 * AuthenticatedRequest posts. The four constructors mirror the base class, so the context forms
 * authenticate during construction, before the callback is even stored. createResponse binds the
 * stored callback to a CreatePlaylistResponse, which parses the result and notifies it.
 */
package com.solrinex.api;

import android.content.Context;

import java.io.IOException;

/**
 * This is a <code>SolrinexRequestBuilder</code> for the CreatePlaylist API call.
 */
public final class CreatePlaylistRequest extends AuthenticatedRequest
{

	private String mPlaylistName;
	private CreatePlaylistCallback mCallback;

	/**
	 * Constructs a new CreatePlaylist request using the given token.
	 * 
	 * @param token
	 *            the token to identify with.
	 * @param callback
	 *            the callback when response.
	 */
	public CreatePlaylistRequest(String token, CreatePlaylistCallback callback)
	{
		super(token);
		mCallback = callback;
	}


	/**
	 * Constructs a new CreatePlaylist request using stored credentials.
	 *
	 * @param callback
	 *            the callback when response.
	 */
	public CreatePlaylistRequest(Context ctx, CreatePlaylistCallback callback)
	{
		// The authentication request runs inside super, before the callback field is set.
		super(ctx);
		mCallback = callback;
	}

	/**
	 * Constructs a new CreatePlaylist request using given credentials.
	 * 
	 * @param username
	 *            the username to identify with.
	 * @param password
	 *            the password to identify with.
	 * @param callback
	 *            the callback when response.
	 */
	public CreatePlaylistRequest(String username, String password, CreatePlaylistCallback callback)
	{
		super(username, password);
		mCallback = callback;
	}

	/**
	 * Constructs a new CreatePlaylist request using given credentials.
	 * 
	 * @param username
	 *            the username to identify with.
	 * @param password
	 *            the password to identify with.
	 * @param callback
	 *            the callback when response.
	 */
	public CreatePlaylistRequest(Context ctx, String username, String password, CreatePlaylistCallback callback)
	{
		// Authenticates with the given credentials during construction and keeps them for prepare
		// to fall back on.
		super(ctx, username, password);
		mCallback = callback;
	}

	
	public String getPlaylistName()
	{
		return mPlaylistName;
	}

	public void setPlaylistName(String playlistName)
	{
		mPlaylistName = playlistName;
	}

	@Override
	void prepare(PostData postData) throws IOException
	{
		super.prepare(postData);
		// A null name is left out of the post, so the call then carries only the authentication
		// fields.
		if (mPlaylistName != null) {
			postData.append("playlistName", mPlaylistName);
		}
	}

	@Override
	SolrinexResponse createResponse()
	{
		return new CreatePlaylistResponse(mCallback);
	}

	@Override
	String createUrl()
	{
		return API_URL + "createPlaylist";
	}

}
