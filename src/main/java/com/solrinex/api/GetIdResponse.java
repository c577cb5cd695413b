/*
 * Extracts the media_id string from the rsp object and passes itself to the GetIdCallback.
 */
package com.solrinex.api;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * This is a <code>SolrinexResponse</code> containing the relavent data for
 * GetId requests.
 */
public final class GetIdResponse extends SolrinexResponse
{

	private String mMediaId;

	private final GetIdCallback mCallback;

	GetIdResponse(final GetIdCallback callback)
	{
		super(callback);
		mCallback = callback;
	}

	@Override
	void process(JSONObject response) throws JSONException, SolrinexException
	{
		super.process(response);
		final JSONObject rsp = response.getJSONObject("rsp");
		// A reply without media_id makes getString throw JSONException.
		mMediaId = rsp.getString("media_id");
	}

	/**
	 * Gets the media id.
	 * 
	 * @return the media id.
	 */
	public String getMediaId()
	{
		return mMediaId;
	}

	@Override
	void callback()
	{
		mCallback.onGetId(this);
	}

}
