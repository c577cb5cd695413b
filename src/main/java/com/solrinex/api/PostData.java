/*
 * Base for request bodies: subclasses collect string and file fields, then produce the HTTP
 * entity.
 */
package com.solrinex.api;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;

abstract class PostData
{
	public abstract void append (String key, String value);
	
	public final void append (String key, File value) throws IOException
	{
		// start 0 and len -1 stand for the whole file.
		append(key, value, 0, -1);
	}
	
	/**
	 * Subclasses that can send byte ranges override this; the default rejects every file field.
	 */
	public void append (String key, File value, long start, long len) throws IOException
	{
		throw new UnsupportedOperationException();
	}
	
	public abstract HttpEntity createHttpEntity() throws IOException;
}
