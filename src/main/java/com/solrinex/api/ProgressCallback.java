/*
 * Receives upload progress, with invokeCallback choosing how each notification is run.
 */
package com.solrinex.api;

public interface ProgressCallback
{
    void invokeCallback(Runnable runnable);

    void onProgress(ProgressUpdate update);
}
