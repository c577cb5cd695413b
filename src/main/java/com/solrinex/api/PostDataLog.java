/*
 * Wraps another PostData and forwards every field to it. When the platform's logging is on, it
 * also logs each field, with the values of hidden keys masked.
 */
package com.solrinex.api;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.http.HttpEntity;

class PostDataLog extends PostData
{
	private final Vector mHidden;
	private final PostData mPostData;
	private final Platform mPlatform;
	
	public PostDataLog (PostData postData, Platform platform)
	{
		mHidden = new Vector(10);
		mPostData = postData;
		mPlatform = platform;
	}
	
	/**
	 * Only fields appended after this call are masked.
	 */
	public void hide (String key)
	{
		mHidden.addElement(key);
	}

	@Override
	public void append (String key, String value)
	{
		mPostData.append(key, value);
        if (mPlatform.isLogEnabled())
        {
        	if (mHidden.contains(key))
        	{
        		// Masked values keep their length, so secret is logged as ******.
        		StringBuffer valueHidden = new StringBuffer(value.length());
        		for (int i = 0; i < value.length(); i++)
        		{
        			valueHidden.append('*');
        		}
        		value = valueHidden.toString();
        	}
        	mPlatform.log(key + '=' + value);
        }
	}
	
	@Override
	public void append (String key, File value, long start, long len) throws IOException
	{
		mPostData.append(key, value, start, len);
        if (mPlatform.isLogEnabled())
        {
        	// Only the file name is logged, not the file's content or range.
        	mPlatform.log(key + '=' + value.getName());
        }
	}
	
	@Override
	public HttpEntity createHttpEntity() throws IOException
	{
		return mPostData.createHttpEntity();
	}
}
