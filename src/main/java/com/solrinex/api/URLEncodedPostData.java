/*
 * Collects name/value pairs in append order, keeping duplicates, and turns them into a URL-encoded
 * form entity for the request body.
 */
package com.solrinex.api;

import java.io.IOException;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

class URLEncodedPostData extends PostData {
    private final Vector<BasicNameValuePair> mParameters;

    public URLEncodedPostData() {
        mParameters = new Vector<BasicNameValuePair>();
    }

    @Override
    public void append(String name, String value) {
        mParameters.addElement(new BasicNameValuePair(name, value));
    }

    @Override
    public HttpEntity createHttpEntity() throws IOException {
        return new UrlEncodedFormEntity(mParameters);
    }

}
