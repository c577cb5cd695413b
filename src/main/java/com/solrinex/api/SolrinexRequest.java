/*
 * Runs one HTTP request and feeds the reply into a SolrinexResponse, which is sent when the
 * request finishes. When runme is false, it first parses the cached text in mFakejson and stops
 * there on success, falling back to the live request otherwise. The live request makes up to five
 * attempts while no status code has been obtained. Each attempt follows up to ten redirects,
 * either by Location header or once to the backup URL mbUrl. Only status 200 is parsed; other
 * statuses and all exceptions become the response's error.
 */
package com.solrinex.api;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public final class SolrinexRequest implements Runnable
{
	//false when the cached response in mFakejson should be used instead of running the request.
	private boolean runme;
	private final String mFakejson;
	private static String TAG="twitvidsdk/request";
	private final Platform mPlatform;
	private final String mUrl;
	/**
	 * Backup URL, used once when a redirect or 404 comes without a Location header. It must not be
	 * null, since its length is checked.
	 */
	private final String mbUrl;
	private final String mMethod;
	private final HttpEntity mEntity;
	private final SolrinexResponse mResponse;	
	
	SolrinexRequest (Platform platform, String url, String burl, String method, HttpEntity entity, boolean srunme, String fakejson, SolrinexResponse response)
	{
		mPlatform = platform;
		mUrl = url;
		mbUrl = burl;
		mMethod = method;
		mEntity = entity;
		mResponse = response;	
		runme=srunme;
		mFakejson=fakejson;		
	}
	private static void closeInputStream(InputStream dataIn){
		 if (dataIn != null)
        {
            try
            {
            	dataIn.close();
            }
            catch (IOException e)
            {
            	Log.e(TAG,"closeInputStream error",e);
            }
        } 
		
	}
	/**
	 * Flushes before closing. Failures here are logged and ignored so that cleanup never replaces
	 * the request's own outcome.
	 */
	private static void closeOutputStream(OutputStream dataOut){
		if (dataOut != null){
        	try
        	{
        		dataOut.flush();
            	dataOut.close();                
            }
            catch (IOException e){
            	Log.e(TAG,"closeOutPutStream error",e);
            }
        } 
		
	}
 

	/**
	 * Any exception from disconnect is logged and swallowed.
	 */
	private static void closeConnection(HttpURLConnection conn){

		if (conn != null)
        {
            try
            {
                conn.disconnect();
               
            }
            catch (Exception e)
            {
                 Log.e(TAG,"closeConnection error",e);
            }
		}
	}
	
	@Override
	public void run()
	{
		// Cached path: a parsing problem, whether thrown or recorded in the response, leaves wasok
		// false so that the live request runs instead.
		if (!runme){
			Log.v(TAG,"we are asked not to run, since request is cached");
			boolean wasok=true;
			try {
			DataInputStream dataIn=null;
			try{
			 // Every Java platform must support ISO-8859-1, so the UTF-8 branch runs only if it is
			 // missing. In ISO-8859-1 each character becomes one byte, so the character count
			 // passed to parse equals the byte count.
			 dataIn = new DataInputStream (new ByteArrayInputStream (mFakejson.getBytes("ISO-8859-1")));
			}catch (UnsupportedEncodingException e1){
				dataIn = new DataInputStream (new ByteArrayInputStream (mFakejson.getBytes("UTF-8")));
			}
			mResponse.parse(dataIn, mFakejson.length(), "ISO-8859-1");
			}catch (IOException e){
				wasok=false;	
				Log.e(TAG,"unexpected io exception handling cached value, falling back to request");
			}
			if (mResponse.isError()){//in case the error occured only in mResponse.
				Log.e(TAG,"An error occured inside mResponse with cached data", mResponse.getError());
				wasok=false;
				// Cleared so that only the live request's outcome is reported.
				mResponse.setError(null);
				}
			if (wasok){
				Log.v(TAG,"cached value processed successfully");
				mResponse.send();
				// Returns before the try block, so its finally does not send the response a second
				// time.
				return;
			}
		}
		
		try
		{
            int statusCode = 0;
            int icount = 0;
            String url = mUrl;
            String burl = mbUrl;
            HttpEntity entity = mEntity;
		    HttpURLConnection conn = null;
		    DataOutputStream dataOut = null;
			DataInputStream dataIn = null;
			
			
			// statusCode starts at 0 so the first attempt runs. getResponseCode() gives -1 when
			// the reply is not valid HTTP, and that is the only status that leads to another
			// attempt.
			while (icount < 5 && (statusCode == 0 || statusCode == -1))//retry while no valid status code was obtained
			{
				int redirectCount = 0;
			    while (redirectCount < 10)
				{   
					try{
				        conn = (HttpURLConnection)mPlatform.connect(url);
				        // Sets the process-wide default for HttpURLConnection so that redirects
				        // are handled by this loop instead of being followed automatically.
				        HttpURLConnection.setFollowRedirects(false);
				        conn.setRequestMethod(mMethod);
				        if (entity != null)
				        {
				        	conn.setDoOutput(true);

				        	Log.v(TAG,"non-null entity");
				        	Header contype=entity.getContentType(); 			        	
				        	// The content type has to be set before the body is written, because
				        	// getOutputStream starts the request and headers can no longer change.
				        	conn.setRequestProperty(contype.getName(), contype.getValue());				      
				        	Log.v(TAG,"fetching output stream");
				            dataOut = new DataOutputStream (conn.getOutputStream ());
				            Log.v(TAG,"writing out entity");
				            entity.writeTo(dataOut);
				            Log.v(TAG,"entity written out, flushing");
				            dataOut.flush ();
				            closeOutputStream(dataOut);
				            Log.v(TAG,"done with output stream");
				            // Nulled so the later cleanup calls do not flush and close the already
				            // closed stream again.
				            dataOut=null;
				        }
				        else
				        {
				        	Log.v(TAG,"null entity");
				        }
				        // Does nothing when writing the body already opened the connection.
				        conn.connect();
				        try{
				        	statusCode = conn.getResponseCode();
				        }
				        catch(IOException ioException){				        	
				        	Log.v(TAG,"an io exception occured fetching response code",ioException);
				        	throw ioException;				        	
				        }
				        // 404 is treated like a redirect. A Location header is followed; otherwise
				        // mbUrl is tried once and then cleared, so a further 404 without Location
				        // falls through as an error.
				        if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP
				        		||statusCode == HttpURLConnection.HTTP_MOVED_PERM
				        		||statusCode == HttpURLConnection.HTTP_NOT_FOUND){
				        	String location = conn.getHeaderField("Location");
				        	boolean hasLocation = location != null && location.length() > 0;
				        	if (hasLocation||(burl.length()>0)){
	    				        	if (hasLocation)
				        		{
									       Log.v(TAG,"we are being redirected with code "+statusCode+", going to \""+location+"\" from "+url+"with fields"+conn.getHeaderFields());
												url=location;	
				        		}else{
				        			
				        			Log.v(TAG,"with code "+statusCode+" we are using burl "+burl);
				        			url=burl;	
				        			burl="";
				        		}
					                // The old connection is closed before the next pass opens one
					                // to the new URL, where the body, if any, is written again.
					                closeInputStream(dataIn);
					                closeOutputStream(dataOut);
					                closeConnection(conn);  
					                dataIn=null;
					                dataOut=null;
					                conn=null;			                
				                redirectCount++;
				                continue;
			        		}				        	
				        }				        
					}catch(Throwable e){
						closeInputStream(dataIn);
						closeOutputStream(dataOut);
						closeConnection(conn);
						throw e;
					}
					// Any non-redirect status, or a redirect with nowhere to go, leaves the
					// redirect loop with that status.
					break;
				}
				
				try{
					// Only 200 is parsed. The content length can be -1 when the server gives none.
					// The text is decoded with the Content-Type's charset, ISO-8859-1 when it names none.
					if (statusCode == 200)
	                {
					    dataIn = new DataInputStream (conn.getInputStream ());
					    long contentLength=conn.getContentLength();
					    String contentType=conn.getContentType();
					    int charsetAt=(contentType==null)?-1:contentType.toLowerCase().indexOf("charset=");
					    // Example: for text/html; charset="UTF-8"; q=1, the text after charset= is
					    // cut at the first semicolon and stripped of quotes and spaces, giving
					    // UTF-8.
					    String contentEncoding=(charsetAt<0)?"ISO-8859-1":contentType.substring(charsetAt+8).split(";")[0].replace("\"","").trim();
					    mResponse.parse(dataIn,contentLength,contentEncoding);
	                }
					else
					{
						// After 10 redirects, the last redirect status also ends up here as an
						// error. Only -1 counts toward another attempt, and the fifth -1 is an error too.
						if (statusCode!=-1 || icount==4){
						String msg = "Unexpected HTTP status code: " + statusCode;
						Log.v(TAG,"Unexpected HTTP status code: "+(statusCode));
						Log.v(TAG,"http to str:"+conn.toString());
						Log.v(TAG,"url:"+url);
					    Log.v(TAG,"r msg:"+conn.getResponseMessage());
					    throw new IOException(msg);
						}
						Log.v(TAG,"error occured opening connection ec"+icount);
						// The next attempt starts from the URL reached so far, and mbUrl stays
						// cleared if it was already used.
						icount++;
					}
	                Log.v(TAG,"Expected HTTP status code: "+statusCode);
	                Log.v(TAG,"http to str:"+conn.toString());
					Log.v(TAG,"url:"+url);
	                Log.v(TAG,"r msg:"+conn.getResponseMessage());
				}catch(Throwable e){
					closeInputStream(dataIn);
					closeOutputStream(dataOut);
					closeConnection(conn);
					throw e;
				}
				// Each attempt releases its streams and connection before the next one starts or
				// the method leaves.
				closeInputStream(dataIn);
				closeOutputStream(dataOut);
				closeConnection(conn);
			}
		}
		catch (UnknownHostException e)
		{
			// Every failure, including RuntimeException and Error below, is stored as the
			// response's error instead of propagating, so the finally block can still deliver it.
			mResponse.setError(e);
		}
		
		catch (IOException ioe)
		{
			Log.i(TAG,"an io exception occured and was caught",ioe);
			mResponse.setError(ioe);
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
			// Runs once per live request, whether it succeeded or failed.
			mResponse.send();
		}
	}

    
}
