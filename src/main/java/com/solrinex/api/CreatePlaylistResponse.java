/*
 * Reads the new playlist's id and URL from the rsp object and passes itself to the create-playlist
 * callback.
 */
package com.solrinex.api;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * This is a <code>SolrinexResponse</code> containing the relavent data for
 * CreatePlaylist requests.
 */
public final class CreatePlaylistResponse extends SolrinexResponse
{

	private String mPlaylistId;
	private String mPlaylistUrl;

	private final CreatePlaylistCallback mCallback;

	CreatePlaylistResponse(final CreatePlaylistCallback callback)
	{
		super(callback);
		mCallback = callback;
	}

	/**
	 * Gets the playlist id.
	 * 
	 * @return the playlist id.
	 */
	public String getPlaylistId()
	{
		return mPlaylistId;
	}
	
	/**
	 * Gets the playlist URL.
	 * 
	 * @return the playlist URL.
	 */
	public String getPlaylistUrl()
	{
		return mPlaylistUrl;
	}
	
	@Override
	void process(JSONObject response) throws JSONException, SolrinexException
	{
		super.process(response);
		// A missing playlist_id or playlist_url key makes getString throw JSONException, so both
		// keys are required.
		final JSONObject rsp = response.getJSONObject("rsp");
		mPlaylistId = rsp.getString("playlist_id");
		mPlaylistUrl = rsp.getString("playlist_url");
	}

	@Override
	void callback()
	{
		mCallback.onCreatePlaylist(this);
	}

}
