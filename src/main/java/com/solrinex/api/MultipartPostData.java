/*
 * Builds a multipart request body from string and file fields, kept in the order they are
 * appended.
 */
package com.solrinex.api;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.multipart.FileConnectionPart;
import org.apache.http.client.methods.multipart.MultipartEntity;
import org.apache.http.client.methods.multipart.Part;
import org.apache.http.client.methods.multipart.PartBase;
import org.apache.http.client.methods.multipart.PartialFileConnectionPart;
import org.apache.http.client.methods.multipart.StringPart;

class MultipartPostData extends PostData
{
	private Vector mParts;
	
	public MultipartPostData()
	{
		mParts = new Vector();
	}
	
	@Override
	public void append (String name, String value)
	{
		// Text fields are encoded as ISO-8859-1 and get no transfer encoding set.
		PartBase p = new StringPart(name, value, "ISO-8859-1");
		p.setTransferEncoding(null);
		mParts.addElement(p);
	}
	
	@Override
	public void append (String name, File file, long start, long len) throws IOException
	{
		PartBase p;
		// start 0 with len -1 is the whole-file form that PostData.append(key, File) produces.
		// Anything else sends only the given byte range.
		if (start == 0 && len == -1)
		{
			p = new FileConnectionPart(name, file);
		}
		else
		{
			p = new PartialFileConnectionPart(name, file, start, len);
		}
		p.setTransferEncoding(null);
		mParts.addElement(p);
	}

	@Override
	public HttpEntity createHttpEntity()
	{
		// Copies the parts in order; the list is kept, so the entity can be built again.
		Part[] parts = new Part[mParts.size()];
		mParts.copyInto(parts);
		return new MultipartEntity(parts);
	}
}
