/*
 * Collects options for an upload on an UploadRequest, then turns it into a ManagedUpload. The
 * constructors cover login by username and password or by token, each with or without an Android
 * Context. build() hands over the request and drops the builder's reference to it. Every setter,
 * and any second build(), then throws IllegalStateException.
 */
package com.solrinex.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class ManagedUploadBuilder 
{
	/**
	 * Null once build() has run; checkState() and build() use this as the built flag.
	 */
	private UploadRequest mRequest;
	private final ManagedUploadCallback mCallback;
	
	public ManagedUploadBuilder (boolean post, String username, String password, File file, ManagedUploadCallback callback)
	{
		mRequest = new UploadRequest(true,post, username, password, file, null);
		mCallback = callback;
	}
	public ManagedUploadBuilder (boolean post, Context context, String username, String password, File file, ManagedUploadCallback callback)
	{
		mRequest = new UploadRequest(true,post, context, username, password, file, null);
		mCallback = callback;
	}
	public ManagedUploadBuilder (boolean post, String token, File file, ManagedUploadCallback callback)
	{
		mRequest = new UploadRequest(true,post, token, file, null);
		mCallback = callback;
	}
	public ManagedUploadBuilder (boolean post, Context context, File file, ManagedUploadCallback callback)
	{
		mRequest = new UploadRequest(true,post, context, file, null);
		mCallback = callback;
	}
	
	public void setLocation (String latitude, String longitude)
	{
		checkState();
		mRequest.setLocation(latitude, longitude);
	}
	public void setYouTubeCredentials (String username, String password)
	{
		checkState();
        mRequest.setYouTubeCredentials(username, password);
	}
	public void setUserTags (String tags)
	{
		checkState();
        mRequest.setUserTags(tags);
	}
    public void setPlaylistId (String playlistId)
    {
    	checkState();
        mRequest.setPlaylistId(playlistId);
    }
    public void setVidResponseParent (String videoId)
    {
    	checkState();
        mRequest.setVidResponseParent(videoId);
    }
    public void setMessage (String message)
    {
    	checkState();
        mRequest.setMessage(message);
    }
    public void setToken (String token)
    {
    	checkState();
        mRequest.setToken(token);
    }
    public void setCookie (Object cookie)
    {
    	checkState();
        mRequest.setCookie(cookie);
    }
    public void setSource (String source)
    {
    	checkState();
        mRequest.setSource(source);
    }
    /**
     * Guards every setter so that changes cannot reach a request that a ManagedUpload already
     * owns.
     */
    private void checkState()
    {
    	if (mRequest == null)
    	{
    		throw new IllegalStateException("Cannot modify ManagedUploadBuilder after calling build()");
    	}
    }
	/**
	 * The ManagedUpload constructor reads the file length and the platform's upload size right
	 * away.
	 */
	public ManagedUpload build (Platform platform) throws IOException
	{
		if (mRequest == null)
		{
			throw new IllegalStateException("This method may only be called once.");
		}
		ManagedUpload request = new ManagedUpload(platform, mRequest, mCallback);
		// The ManagedUpload now owns the request; dropping it here blocks later changes and a
		// second build.
		mRequest = null;
		return request;
	}
}
