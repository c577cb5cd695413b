/*
 * Parses an authenticate reply into a token, a lifetime and profile image bytes, and hands itself
 * to the callback. process reads the rsp object after the base class has processed the reply. It
 * converts the ttl in minutes into an absolute expiry. It takes the image either from a downloaded
 * profilepic URL or from the inline profvalue string. The getters supply the values that
 * AuthenticateRequestWrapper.save stores.
 */
package com.solrinex.api;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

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

	
	/**
	 * Fills the fields directly, without process, so getExpiry returns whatever the caller passed.
	 */
	AuthenticateResponse(final AuthenticateCallback callback,final String fToken, final long fTimeToLive, final long expiry, final byte [] fImageData) {
		super(callback);
		mToken = fToken;
		mTimeToLive = fTimeToLive;
		mExpiry = expiry;
		ImageData = fImageData;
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
		// The ttl is in minutes: a ttl of 30 gives an expiry 1,800,000 ms after now.
		mExpiry = System.currentTimeMillis() + (mTimeToLive*ONE_MINUTE);

		final String profilePicUrl = rsp.getString("profilepic");
		
		if(profilePicUrl.length() > 0)
		{
			HttpURLConnection mc = null;
			try
			{

				mc = (HttpURLConnection) new URL(profilePicUrl).openConnection(); 
	
				// Download the data:
				DataInputStream ist = new DataInputStream(mc.getInputStream());
				// getContentLength returns -1 when the length is not known, which selects the
				// chunked read below.
				int length = mc.getContentLength();
				if (length < 0) {
					// No content length (a chunked reply): read up to the end of the stream.
					ByteArrayOutputStream read = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = ist.read(buffer)) != -1;) {
						read.write(buffer, 0, n);
					}
					ImageData = read.toByteArray();
				} else {
					// With a known length, readFully reads exactly that many bytes and throws if
					// the stream ends early.
					ImageData = new byte[length];
					ist.readFully(ImageData);
				}
				
				Log.i(TAG, "Profile loaded of length "+length+" and stored in "+ImageData);				
			}catch(Exception e)
			{
				Log.e(TAG, "Error while fetching Profile", e);
				// Any exception during the download becomes a SolrinexException with
				// CODE_PROFILE_FAIL, and the finally block still disconnects.
				throw new SolrinexException(SolrinexException.CODE_PROFILE_FAIL,"profile failed to load" +
						e.getLocalizedMessage());
			}
			finally
			{
				if (mc != null) {
					mc.disconnect();
				}
			}

		}
		else
		{
		// Inline image data is turned into bytes with ISO-8859-1, one byte per char.
		ImageData = rsp.getString("profvalue").getBytes(Charset.forName("ISO-8859-1"));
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
