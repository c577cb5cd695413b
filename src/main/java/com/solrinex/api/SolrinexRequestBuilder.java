/*
 * Assembles a SolrinexRequest from a subclass's URL, POST parameters and response object. build
 * asks the subclass for its URLs and post data, and lets prepare add parameters. It then turns
 * those parameters into an HTTP entity and pairs it with a fresh response that carries this
 * builder's cookie. Subclasses supply createUrl and createResponse and may override createPostData
 * and prepare.
 */
package com.solrinex.api;

import java.io.IOException;

import org.apache.http.HttpEntity;

public abstract class SolrinexRequestBuilder {
    private static final boolean SOURCE_QUERY_PARAMETER_ENABLED = false;

    private static final boolean SOURCE_POST_PARAMETER_ENABLED = true;

    /**
     * Base URL that subclasses append endpoint names to; it is read once at class load from the
     * solrinex.api.url system property, with a built-in default.
     */
    static final String API_URL = System.getProperty("solrinex.api.url", "https://im.solrinex.com/api/");
    private Object mCookie;

    private String mSource;

    SolrinexRequestBuilder() {
    }

    abstract String createUrl() throws IOException;

    String createbUrl() throws IOException {
        return "";
    }


    public boolean runme() {
        return true;
    }



    public Object getCookie() {
        return mCookie;
    }

    public void setCookie(Object cookie) {
        mCookie = cookie;
    }

    public String fakejson() {
        return null;
    }
    
    /**
     * Adds the parameters every request carries; subclass overrides call this first so format and
     * source come before their own fields.
     */
    void prepare(PostData postdata) throws IOException {
        postdata.append("format", "json");
        
    	
        if (SOURCE_POST_PARAMETER_ENABLED && mSource != null) {
            postdata.append("source", mSource);
        }
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    PostData createPostData() {
        return new URLEncodedPostData();
    }

    abstract SolrinexResponse createResponse();

    public SolrinexRequest build(Platform platform) throws IOException {

        String urlString = createUrl();
        String bUrlString = createbUrl();
        PostData postdata = createPostData();

        HttpEntity httpEntity = null;
        // With logging on, the post data is wrapped before prepare runs, so every parameter
        // appended afterwards passes through the logging wrapper, which has password and
        // yt_password marked to hide.
        if (postdata != null) {
            if (platform.isLogEnabled()) {
                platform.log(urlString); //log the urls
                PostDataLog log = new PostDataLog(postdata, platform);
                log.hide("password");
                log.hide("yt_password");
                postdata = log;
            }

            prepare(postdata);
            httpEntity = postdata.createHttpEntity();
        }

        // The base createPostData never returns null, so GET is chosen only when a subclass
        // returns null from it.
        String method = (postdata != null) ? "POST" : "GET";

        SolrinexResponse response = createResponse();
        // The cookie is copied at build time, so setCookie calls made after build do not reach
        // this response.
        response.setCookie(mCookie);

        SolrinexRequest request = new SolrinexRequest(platform, urlString, bUrlString, method, httpEntity, runme(), fakejson(), response);

        return request;
    }
}
