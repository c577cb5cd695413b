/*
 * Holds the result of an upload. After the base class checks the status, process reads the media,
 * playlist, URL and last-byte fields, plus the optional tag, reply, location and external video
 * fields, from the rsp object. callback delivers the response to the UploadCallback's onUpload.
 */
package com.solrinex.api;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public final class UploadResponse extends SolrinexResponse {

    private UploadCallback mCallback;

    private String mMediaId;

    private String mPlaylistId;

    private String mMediaUrl;

    private long mLastByte;

    private String mVidResponseParent;

    private String mUserTags;

    private String mYouTubeId;

    private String mYouTubeUrl;

    private String mGeoLatitude;

    private String mGeoLongitude;

    UploadResponse(UploadCallback callback) {
        super(callback);
        mCallback = callback;
    }

    @Override
    void callback() {
        mCallback.onUpload(this);
    }

    @Override
    void process(JSONObject response) throws JSONException, SolrinexException {
        // The base check runs first, so a failed status throws before any upload field is read.
        super.process(response);
        JSONObject topLevelElement = response.getJSONObject("rsp");
        // media_id, media_url and last_byte are required and raise JSONException when missing; the
        // other fields use optString and do not fail when absent.
        mMediaId = topLevelElement.getString("media_id");
        mPlaylistId = topLevelElement.optString("playlist_id");
        mMediaUrl = topLevelElement.getString("media_url");
        // last_byte arrives as a string; a non-numeric value raises NumberFormatException, which
        // read does not catch and copyFrom stores as an error.
        mLastByte = Long.parseLong(topLevelElement.getString("last_byte"));
        mUserTags = topLevelElement.optString("user_tags");

        mVidResponseParent = topLevelElement.optString("vidResponse_parent");
        mYouTubeId = topLevelElement.optString("youtube_id");
        mYouTubeUrl = topLevelElement.optString("youtube_url");
        mGeoLatitude = topLevelElement.optString("geo_latitude");
        mGeoLongitude = topLevelElement.optString("geo_longitude");
    }

    public String getMediaId() {
        return mMediaId;
    }

    public String getPlaylistId() {
        return mPlaylistId;
    }

    public String getMediaUrl() {
        return mMediaUrl;
    }

    public String getUserTags() {
        return mUserTags;
    }

    public long getLastByte() {
        return mLastByte;
    }

    public String getVidResponseParent() {
        return mVidResponseParent;
    }

    public String getYouTubeId() {
        return mYouTubeId;
    }

    public String getYouTubeUrl() {
        return mYouTubeUrl;
    }

    public String getGeoLatitude() {
        return mGeoLatitude;
    }

    public String getGeoLongitude() {
        return mGeoLongitude;
    }
}
