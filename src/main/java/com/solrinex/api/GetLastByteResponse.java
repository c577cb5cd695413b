/*
 * Parses the server's last_byte value into a long and hands itself to the last-byte callback.
 */
package com.solrinex.api;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * This is a <code>SolrinexResponse</code> containing the relavent data for
 * GetLastByte requests.
 */
public final class GetLastByteResponse extends SolrinexResponse
{

	private long mLastByte;

	private final GetLastByteCallback mCallback;

	GetLastByteResponse(final GetLastByteCallback callback)
	{
		super(callback);
		mCallback = callback;
	}

	@Override
	void process(JSONObject response) throws JSONException, SolrinexException
	{
		super.process(response);
		final JSONObject rsp = response.getJSONObject("rsp");
		// The value is read as a string and then parsed, so a non-numeric value throws
		// NumberFormatException. Before process runs, getLastByte returns 0.
		mLastByte = Long.parseLong(rsp.getString("last_byte"));
	}

	@Override
	void callback()
	{
		mCallback.onGetLastByte(this);
	}

	/**
	 * Gets the last byte of the video upload in response.
	 * 
	 * @return the last byte uploaded.
	 */
	public long getLastByte()
	{
		return mLastByte;
	}
}
