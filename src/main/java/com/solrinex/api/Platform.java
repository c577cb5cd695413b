/*
 * Supplies what the upload code needs from its host: connections, logging and upload size limits.
 */
package com.solrinex.api;

import java.io.IOException;
import java.net.URLConnection;

public interface Platform
{
	URLConnection connect (String url) throws IOException;
    void log (String message);
    boolean isLogEnabled();
    /**
     * -1 makes ManagedUpload send the whole file in one request.
     */
    long getMaxUploadSize();
    /**
     * Called with a failure count starting at 1 while resuming an upload.
     */
    long getMaxUploadSize(int failureAttempt);
}
