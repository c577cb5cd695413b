/*
 * Asks how far an upload of a given media item has got, posting media_id after the authentication
 * fields. Both the media id and the callback are mandatory, so every constructor rejects null with
 * a NullPointerException. createResponse binds the callback into a GetLastByteResponse, which
 * parses last_byte and passes it on.
 */
package com.solrinex.api;

import android.content.Context;

import java.io.IOException;

/**
 * This is a <code>SolrinexRequestBuilder</code> for the GetLastByte API call.
 */
public final class GetLastByteRequest extends AuthenticatedRequest
{

	private final String mMediaId;
	/**
	 * Final and non-null, since createResponse hands it to a response that calls it without a
	 * check.
	 */
	private final GetLastByteCallback mCallback;

	/**
	 * Constructs a new GetLastByte request using the given token.
	 * 
	 * @param token
	 *            the token to identify with.
	 * @param mediaId
	 *            the mediaId of the video to inquire about.
	 * @param callback
	 *            the callback when response.
	 */
	public GetLastByteRequest(String token, String mediaId, GetLastByteCallback callback)
	{
		// super must run first, so in the context forms authentication has already run before a
		// null media id or callback is rejected.
		super(token);
		if (mediaId == null) {
			throw new NullPointerException();
		}
		if (callback == null) {
			throw new NullPointerException();
		}
		mCallback = callback;
		mMediaId = mediaId;
	}

	/**
	 * Constructs a new GetLastByte request using stored credentials.
	 *
	 * @param mediaId
	 *            the mediaId of the video to inquire about.
	 * @param callback
	 *            the callback when response.
	 */

	public GetLastByteRequest(Context ctx, String mediaId, GetLastByteCallback callback)
	{
		// Authentication with the stored credentials happens here, before the null checks below.
		super(ctx);
		if (mediaId == null) {
			throw new NullPointerException();
		}
		if (callback == null) {
			throw new NullPointerException();
		}
		mCallback = callback;
		mMediaId = mediaId;
	}


	/**
	 * Constructs a new GetLastByte request using given credentials.
	 * 
	 * @param username
	 *            the username to identify with.
	 * @param password
	 *            the password to identify with.
	 * @param mediaId
	 *            the mediaId of the video to inquire about.
	 * 
	 * @param callback
	 *            the callback when response.
	 */
	public GetLastByteRequest(String username, String password, String mediaId,
			GetLastByteCallback callback)
	{
		super(username, password);
		if (mediaId == null) {
			throw new NullPointerException();
		}
		if (callback == null) {
			throw new NullPointerException();
		}
		mCallback = callback;
		mMediaId = mediaId;
	}

	/**
	 * Constructs a new GetLastByte request using given credentials.
	 *
	 * @param username
	 *            the username to identify with.
	 * @param password
	 *            the password to identify with.
	 * @param mediaId
	 *            the mediaId of the video to inquire about.
	 *
	 * @param callback
	 *            the callback when response.
	 */
	public GetLastByteRequest(String username, String password, Context ctx, String mediaId,
							  GetLastByteCallback callback)
	{
		super(ctx, username, password);
		if (mediaId == null) {
			throw new NullPointerException();
		}
		if (callback == null) {
			throw new NullPointerException();
		}
		mCallback = callback;
		mMediaId = mediaId;
	}

	@Override
	SolrinexResponse createResponse()
	{
		return new GetLastByteResponse(mCallback);
	}

	@Override
	String createUrl()
	{
		return API_URL + "getLastByte";
	}

	@Override
	void prepare(PostData postData) throws IOException
	{
		super.prepare(postData);
		// Never null here, because every constructor rejects a null media id.
		postData.append("media_id", mMediaId);
	}

}
