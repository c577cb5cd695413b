/*
 * Holds an immutable snapshot of upload progress and delivers it to a callback through that
 * callback's invokeCallback.
 */
package com.solrinex.api;

public final class ProgressUpdate
{
    private final long mPosition;
    private final long mLength;
    private final ProgressCallback mCallback;

    ProgressUpdate(long position, long length, ProgressCallback callback)
    {
        mPosition = position;
        mLength = length;
        mCallback = callback;
    }
    
    public long getPosition()
    {
    	return mPosition;
    }
    public long getLength()
    {
    	return mLength;
    }
    public long getRemaining()
    {
    	// Example: position 1000 of length 2500 gives 1500.
    	return mLength - mPosition;
    }
    
    void send()
    {
    	// The callback receives a runnable rather than the update itself, so it decides where
    	// onProgress runs.
    	mCallback.invokeCallback(new Runnable()
		{
			@Override
			public void run() 
			{
				mCallback.onProgress(ProgressUpdate.this);
			}
		});
    }
}
