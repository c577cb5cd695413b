/*
 * Runs a complete upload as one blocking task: authenticate, obtain a media id, and send the file
 * whole or in chunks. After a failed send, it keeps asking the server for its last received byte
 * and resumes from there. Every sub-request reports to InternalCallback, which stores the token
 * and media id on the shared UploadRequest, or the last byte in a field, and forwards a copy to
 * the user's callback. All steps share one UploadResponse as their error slot, so each step clears
 * or checks it before the next. Each run() ends by sending that response to the user's callback.
 */
package com.solrinex.api;

import android.util.Log;

import java.io.File;
import java.io.IOException;

public final class ManagedUpload implements Runnable
{
	/**
	 * Limit on getLastByte attempts per call, and the stall budget of the resume loop in run().
	 */
	static final int MAX_ATTEMPTS = 10;
	
	/**
	 * Each handler records a success (the token, the media id, the last byte, or the upload result
	 * in mResponse). The first three also re-send a copy to the user's callback. A failure only
	 * has its error stored in mResponse.
	 */
	private class InternalCallback
		implements AuthenticateCallback, GetIdCallback, UploadCallback, GetLastByteCallback
	{
		@Override
		public void onAuthenticate (AuthenticateResponse response)
		{
			if (response.isOk())
			{
				// Later requests, including retries after re-authentication, read the token back
				// from mRequest.
				mRequest.setToken(response.getToken());
				AuthenticateResponse r = new AuthenticateResponse(mCallback);
				r.copyFrom(response);
				r.send();
			}
			else
			{
				mResponse.setError(response.getError());
			}
		}

		@Override
		public void onGetId(GetIdResponse response) 
		{
			if (response.isOk())
			{
				mRequest.setMediaId(response.getMediaId());
				GetIdResponse r = new GetIdResponse(mCallback);
                r.copyFrom(response);
				r.send();
			}
			else
			{
				mResponse.setError(response.getError());
			}
		}

		@Override
		public void onGetLastByte(GetLastByteResponse response) 
		{
            if (response.isOk())
            {
                // Read by run() right after getLastByte() to decide where to resume.
                mLastByte = response.getLastByte();
                GetLastByteResponse r = new GetLastByteResponse(mCallback);
                r.copyFrom(response);
                r.send();
            }
            else
            {
                mResponse.setError(response.getError());
            }
		}

		@Override
		public void onUpload(UploadResponse response) 
		{
			if (response.isOk())
			{
				// The upload result, including its last byte, becomes the response that
				// uploadChunks reads and run() finally sends.
				mResponse.copyFrom(response);
			}
			else
			{
				mResponse.setError(response.getError());
			}
		}

		@Override
		public void invokeCallback(Runnable runnable)
		{
			// Runs at once on the calling thread. buildAndRunRequest reads mResponse right after
			// each request's run(), which relies on these handlers having already run.
			runnable.run();
		}
	}
	
	private final Platform mPlatform;
	private final ManagedUploadCallback mCallback;
	private InternalCallback mInternalCallback;
	/**
	 * Also carries the token and media id gathered by earlier steps, since later requests copy
	 * them from here.
	 */
	private UploadRequest mRequest;
	/**
	 * The single response sent to the user at the end. Every step's error is also stored here, so
	 * isOk() reflects the most recent failure not yet cleared.
	 */
	private UploadResponse mResponse;
	/**
	 * Server-confirmed byte position where the next chunk starts.
	 */
	private long mLastByte;
    private final long mTotalSize;
    /**
     * -1 means the file goes up in one request. run() may replace it from getMaxUploadSize(int)
     * while resuming.
     */
    private long mChunkSize;
    private int mUploadRequestCount;
    private int mFailedUploadCount;
    private int mFailedGetLastByteCount;
    
	ManagedUpload(Platform platform, UploadRequest request, ManagedUploadCallback callback) throws IOException
	{
		mPlatform = platform;
		mCallback = callback;
		mInternalCallback = new InternalCallback();
		mRequest = request;
		// Routes the upload request's own responses to InternalCallback instead of the user's
		// callback.
		mRequest.setCallback(mInternalCallback);
		mResponse = new UploadResponse(callback);
		mResponse.setCookie(request.getCookie());
		
		// Get the file size
		File file = mRequest.getFile();
        mTotalSize = file.length();
        mChunkSize = mPlatform.getMaxUploadSize();
	}
	
	/**
	 * Runs one request synchronously on this thread, copying the upload's cookie and source onto
	 * it first. Only the upload request itself (builder == mRequest) counts toward the request and
	 * failure counters. An IOException from building or sending becomes the stored error. The
	 * result is mResponse.isOk(), so callers clear stale errors first when needed.
	 */
	private boolean buildAndRunRequest(SolrinexRequestBuilder builder)
	{
	    try
	    {
	        builder.setCookie(mRequest.getCookie());
	        String source = mRequest.getSource();
	        if (source != null)
	        {
	        	builder.setSource(source);
	        }
	        Runnable request = builder.build(mPlatform);
	        request.run();
	        if (builder == mRequest)
	        {
	        	mUploadRequestCount++;
	        }
	    }
	    catch (IOException e)
	    {
	    	Log.v("twitvidsdk/managedupload", " Caught IOException 9812999",e);
	    	mResponse.setError(e);
	    }
	    
	    if (builder == mRequest && mResponse.isError())
	    {
	    	Log.v("twitvidsdk/managedupload", " response is an error");
	    	mFailedUploadCount++;
	    }
	    else
	    {
	    	Log.i("twitvidsdk/managedupload", " response was successful");
	    }
	    Log.v("twitvidsdk/managedupload","request run");
	    return mResponse.isOk();
	}

	/**
	 * True only when the stored error is a SolrinexException with an authentication code. No error,
	 * or any other error, gives false.
	 */
	private boolean hasAuthenticationError ()
	{
		boolean result = false;
		try
		{
			mResponse.throwError();
		}
		catch (SolrinexException e)
		{
			result = e.isAuthenticationError();
		}
		catch (IOException e)
		{
		}
		catch (UnexpectedException e){
		}
		return result;
	}
	
    /**
     * Runs a request that needs a token. If it fails with an authentication error while username
     * and password are available, it drops the token, logs in again and retries the request once.
     * The upload request gets the new token from onAuthenticate; any other request must be given
     * it explicitly. Without credentials, or for other errors, the first outcome stands.
     */
    private boolean buildAndRunAuthenticatedRequest(AuthenticatedRequest builder)
    {
    	boolean result;
    	
    	try{
    		buildAndRunRequest(builder);
    	}
    	catch(Exception e){
    		Log.i("twitvidsdk/managedupload","exception occured" ,e);
    	}
        if (hasAuthenticationError() && mRequest.hasCredentials())
        {
            // Clearing the token makes authenticate() request a new one instead of returning
            // early. Clearing the error keeps the old failure from failing the login check.
            mRequest.setToken(null);
            mResponse.setError(null);
            result = authenticate();
            if (result)
            {
            	if (builder != mRequest)
            	{
            		builder.setToken(mRequest.getToken());
            	}
                result = buildAndRunRequest(builder);
            }
        }
        else
        {
            result = mResponse.isOk();
        }
        return result;
    }
    
    /**
     * A token already present, from the builder or an earlier login, is used without contacting
     * the server; otherwise onAuthenticate stores the new token on mRequest.
     */
    private boolean authenticate()
    {
        boolean result;
        if (mRequest.hasToken())
        {
            result = true;
        }
        else
        {
            String username = mRequest.getUsername();
            String password = mRequest.getPassword();
            AuthenticateRequest request = new AuthenticateRequest(username, password, mInternalCallback);
            result = buildAndRunRequest(request);
        }
        return result;
    }
    
    /**
     * On success, onGetId stores the media id on mRequest for the upload and last-byte requests.
     */
    private boolean createId()
    {
        String token = mRequest.getToken();
        GetIdRequest request = new GetIdRequest(token, mInternalCallback);
        return buildAndRunAuthenticatedRequest(request);
    }
    
    /**
     * Sends the file from mLastByte onward. With mChunkSize -1 it is a single request with no
     * progress reports. Otherwise each pass reports progress, sends min(remaining, mChunkSize)
     * bytes and continues from the last byte the server returned. Example: a total of 2500 with
     * chunk 1000, starting from 0, sends 1000, 1000 and 500 bytes, then reports 2500 of 2500 and
     * returns true. The first failed chunk returns false with its error in mResponse.
     */
    private boolean uploadChunks()
    {
        if (mChunkSize == -1)
        {
            return buildAndRunAuthenticatedRequest(mRequest);
        }
        for (;;)
        {
            new ProgressUpdate(mLastByte, mTotalSize, mCallback).send();
            long remaining = mTotalSize - mLastByte;
            // Clamped so that a server position past the file end finishes the loop instead of
            // asking for a negative chunk.
            remaining = Math.max(0, remaining);
            if (remaining == 0)
            {
                return true;
            }
            long chunkSize = Math.min(remaining, mChunkSize);
            mRequest.setBytePos(mLastByte);
            mRequest.setChunkSize(chunkSize, mTotalSize);
            if (!buildAndRunAuthenticatedRequest(mRequest))
            {
                return false;
            }
            // The server's value wins over the computed one; a mismatch is only logged.
            long lastByte = mResponse.getLastByte();
            if (mPlatform.isLogEnabled() && lastByte != mLastByte + chunkSize)
            {
            	mPlatform.log("warning: Unexpected last byte: " + lastByte);
            }
            mLastByte = lastByte;
        }
    }
    
    private boolean upload()
    {
        return uploadChunks();
    }
    
    private boolean continueUpload()
    {
        // Needed for the single-request mode, where uploadChunks does not set the position itself.
        mRequest.setBytePos(mLastByte);
        return uploadChunks();    
    }
    
    /**
     * Asks the server how far the upload got, trying up to MAX_ATTEMPTS times. The error is
     * cleared before each try so a previous failure cannot decide the outcome, and every failed
     * try is counted.
     */
    private boolean getLastByte()
    {
        boolean result = false;
        for (int i = 0; i < MAX_ATTEMPTS; i++)
        {
        	mResponse.setError(null);
            String token = mRequest.getToken();
            String mediaId = mRequest.getMediaId();
            GetLastByteRequest request = new GetLastByteRequest(token, mediaId, mInternalCallback);
            result = buildAndRunAuthenticatedRequest(request);
            if (result){
            	break;
            }
            mFailedGetLastByteCount++;
        }
        return result;
    }
    
	@Override
	public void run() 
	{
		try
		{
		    // The two setup steps run in order and stop at the first failure, whose error stays in
		    // mResponse.
		    if (authenticate() && createId())
		    {
	            if (!upload())
	            {
	                // Recovery after a failed upload: each pass learns the server's position and
	                // resumes from it. An authentication error left after
	                // buildAndRunAuthenticatedRequest's own handling ends the loop.
	                boolean uploadFinished = false;
	                long oldLastByte = 0L;
	                // Stall budget: each pass without progress uses one try, and any progress
	                // restores the full budget. The eleventh consecutive stall ends the upload.
	                int tries = MAX_ATTEMPTS;
	                // Passed to getMaxUploadSize(int); it grows whenever a pass advanced less than
	                // a chunk.
	                int fc = 1;
	                while (!uploadFinished && !hasAuthenticationError())
	                {
	                    mChunkSize = mPlatform.getMaxUploadSize(fc);
	                    // The upload's error is set aside so getLastByte starts clean. It is
	                    // restored if the loop gives up on stalls; a failed getLastByte returns
	                    // with its own error instead.
	                    Throwable tempError = mResponse.getError();
	                    mResponse.setError(null);
	                    if (!getLastByte())
	                    {
	                    	return;
	                    }
	                    boolean progressed = mLastByte != oldLastByte;
	                    // Compared against the chunk size just fetched for this pass. Example: old
	                    // position 0, chunk 1000, server at 400: 400 < 999, so fc becomes 2 and
	                    // the next pass asks for getMaxUploadSize(2).
	                    if (mLastByte < (oldLastByte + mChunkSize) - 1)
	                    {
	                        fc++;
	                    }
	                    
	                    if (!progressed)
	                    {
	                        if (tries < 1)
	                        {
	                            mResponse.setError(tempError);
	                            return;
	                        }
	                        tries--;
	                    }
	                    else
	                    {
	                        tries = MAX_ATTEMPTS;
	                    }
	                    // The next pass measures progress against where this pass's upload
	                    // started.
	                    oldLastByte = mLastByte;
	                    uploadFinished = continueUpload();
	                }
	            }
		    }
		}
		catch (RuntimeException e)
		{
			mResponse.setError(e);
		}
		catch (Error e)
		{
			mResponse.setError(e);
		}
		finally
		{
			// Runs on every exit path, including the early returns, so each run() ends with one
			// final response.
			mResponse.send();
		}
	}
	
	/**
	 * Counts upload requests that were built and run without an IOException, re-sends included.
	 */
	public int getUploadRequestCount(){
		return mUploadRequestCount;
	}
	
	public int getFailedUploadCount(){
		return mFailedUploadCount;
	}
	
    public int getFailedGetLastByteCount(){
            return mFailedGetLastByteCount;
    } 
	
	public void sabotageToken(){
		mRequest.setToken("BadToken");
	}
}
