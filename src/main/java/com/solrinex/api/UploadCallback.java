/*
 * Receives the finished upload through onUpload, which UploadResponse.callback calls.
 */
package com.solrinex.api;

public interface UploadCallback extends SolrinexCallback {
    public void onUpload(UploadResponse response);
}
