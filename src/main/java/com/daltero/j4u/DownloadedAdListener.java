/*
 * Callbacks from AdsResourceDownloadAsync: start, then error on failure, then end with the
 * outcome; a cancel comes instead of the last two.
 */
package com.daltero.j4u;

/**
 * Progress of one AdsResourceDownloadAsync, always reported on the UI thread. path is the file the
 * download writes to.
 */
public interface DownloadedAdListener {
	void onDownloadStart();

	void onDownloadError(String path);

	void onDownloadEnd(boolean ok, String path);

	void onDownloadCancel(String path);
}
