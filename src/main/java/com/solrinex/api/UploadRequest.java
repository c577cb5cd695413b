/*
 * Builds the upload call by choosing one of four endpoints from the resume and post flags. It
 * fills post data with optional metadata, chunk positions and the file itself. Optional string
 * fields are sent only when set, paired fields only when both halves are set, and the numeric
 * chunk fields only when they are not -1. The callback held here is passed to the UploadResponse
 * created at build time, so it must be set before building.
 */
package com.solrinex.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public final class UploadRequest extends AuthenticatedRequest {

	private final File mFile;
	private String mMessage;

	private String mMediaId;
	private String mPlaylistId;
	private String mVidResponseParent;
	private String mUserTags;
	private String mYouTubeUsername;
	private String mYouTubePassword;
	private String mGeoLatitude;
	private String mGeoLongitude;
	/**
	 * -1 marks byte position, chunk size and total size as not set, and prepare skips each one
	 * left at -1.
	 */
	private long mBytePos = -1;
	private long mChunkSize = -1;
	private long mTotalSize = -1;
	private boolean mPost;
	private boolean mResume;
	private String TAG = "twitvidsdk/uploadrequest";
	private UploadCallback mCallback;

	/**
	 * The four constructors differ only in how the superclass is authenticated: context, context
	 * with login and password, token, or login and password.
	 */
	public UploadRequest(boolean isResume, boolean post, Context context, File file,
			UploadCallback callback) {
		super(context);

		mResume = isResume;
		mPost = post;
		mFile = file;
		mCallback = callback;
	}

	public UploadRequest(boolean isResume, boolean post, Context context, String login,
			String password, File file, UploadCallback callback) {
		super(context, login, password);

		mFile = file;
		mPost = post;
		mResume = isResume;
		mCallback = callback;
	}

	public UploadRequest(boolean isResume, boolean post, String token, File file,
			UploadCallback callback) {
		super(token);

		mFile = file;
		mPost = post;
		mResume = isResume;
		mCallback = callback;
	}

	public UploadRequest(boolean isResume, boolean post, String login, String password, File file,
			UploadCallback callback) {
		super(login, password);

		mFile = file;
		mPost = post;
		mResume = isResume;
		mCallback = callback;
	}

	public UploadCallback getCallback() {
		return mCallback;
	}

	public void setCallback(UploadCallback callback) {
		mCallback = callback;
	}

	public String getMessage() {
		return mMessage;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public String getMediaId() {
		return mMediaId;
	}

	public void setMediaId(String mediaid) {
		mMediaId = mediaid;
	}

	public String getPlaylistId() {
		return mPlaylistId;
	}

	public void setPlaylistId(String playlistid) {
		mPlaylistId = playlistid;
	}

	public String getVidResponseParent() {
		return mVidResponseParent;
	}

	public void setVidResponseParent(String vidresponseparent) {
		mVidResponseParent = vidresponseparent;
	}

	public String getUserTags() {
		return mUserTags;
	}

	public void setUserTags(String usertags) {
		mUserTags = usertags;
	}

	/**
	 * Whether the upload also gets posted
	 */
	public boolean isPost() {
		return mPost;
	}

	public void setPost(boolean post) {
		mPost = post;
	}

	public boolean isResume() {
		return mResume;
	}

	public void setResume(boolean resume) {
		mResume = resume;
	}

	@Override
	SolrinexResponse createResponse() {
		return new UploadResponse(mCallback);
	}

	@Override
	String createUrl() {
		// Example: resume true and post false give API_URL + "uploadOrResume"; both false give
		// API_URL + "upload".
		String url;
		if (mResume) {
			url = (mPost) ? API_URL + "uploadOrResumeAndPost"
					: API_URL + "uploadOrResume";
		} else {
			url = (mPost) ? API_URL + "uploadAndPost"
					: API_URL + "upload";

		}
		return url;
	}

	@Override
	PostData createPostData() {
		return new MultipartPostData();
	}

	void prepare(PostData postdata) throws IOException {
		super.prepare(postdata);

		if (mMessage != null) {
			postdata.append("message", mMessage);
		}
		if (mMediaId != null) {
			postdata.append("media_id", mMediaId);
		}
		if (mPlaylistId != null) {
			postdata.append("playlist_id", mPlaylistId);
		}
		if (mVidResponseParent != null) {
			postdata.append("vidResponse_parent", mVidResponseParent);
		}
		if ((mYouTubeUsername != null) && (mYouTubePassword != null)) {
			postdata.append("yt_username", mYouTubeUsername);
			postdata.append("yt_password", mYouTubePassword);
		}
		if (mUserTags != null) {
			postdata.append("user_tags", mUserTags);
		}
		if ((mGeoLatitude != null) && (mGeoLongitude != null)) {
			postdata.append("geo_latitude", mGeoLatitude);
			postdata.append("geo_longitude", mGeoLongitude);
		}
		if (mBytePos != -1) {
			postdata.append("bytePos", String.valueOf(mBytePos));
		}
		// A chunk size requires a total size, but the exception comes after chunksize has already
		// been appended, which leaves the post data partly filled. Example: setBytePos(0) with
		// setChunkSize(1048576, 5000000) sends bytePos 0, chunksize 1048576 and totalsize 5000000.
		if (mChunkSize != -1) {
			postdata.append("chunksize", String.valueOf(mChunkSize));
			if (mTotalSize == -1) {
				throw new IllegalStateException("totalsize must be specified");
			}
		}
		if (mTotalSize != -1) {
			postdata.append("totalsize", String.valueOf(mTotalSize));
		}
		// The file goes last, with the byte position and chunk size passed through even when they
		// are still -1.
		postdata.append("media", mFile, mBytePos, mChunkSize);
	}

	/**
	 * Specify location tag
	 * 
	 * @param latitude
	 *            latitude as string
	 * @param longitude
	 *            longitude as string
	 */
	public void setLocation(String latitude, String longitude) {
		mGeoLatitude = latitude;
		mGeoLongitude = longitude;
	}

	/**
	 * Specify youtube parameters
	 * 
	 * @param username
	 *            youtube username
	 * @param password
	 *            youtube password
	 */
	public void setYouTubeCredentials(String username, String password) {
		mYouTubeUsername = username;
		mYouTubePassword = password;
	}

	public void setBytePos(long bytepos) {
		mBytePos = bytepos;
	}

	/**
	 * Chunk and total sizes are set together, so the check in prepare fails only when a total of
	 * -1 is passed with a chunk size.
	 */
	public void setChunkSize(long chunksize, long totalsize) {
		mChunkSize = chunksize;
		mTotalSize = totalsize;
	}

	File getFile() {
		return mFile;
	}

}
