/*
 * Runs one download as an AsyncTask: onPreExecute logs and signals the start on the UI thread,
 * doInBackground streams the url into the file at path off that thread, and onPostExecute turns
 * the Boolean result into onDownloadError for failures only, followed in every case by
 * onDownloadEnd. The open connection sits in a public field, so code holding the task can reach
 * it.
 */
package com.daltero.j4u;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file of an ad (image or sound) to path and reports to the listener on the UI
 * thread. A failed or short download leaves no file behind.
 *
 * No Context reaches this task, so it builds no dialog of its own: progressDialog stays null and
 * showProgress is only kept. onDownloadCancel, whose listeners touch progressDialog, is called only
 * when the task is cancelled, which nothing does.
 */
public class AdsResourceDownloadAsync extends AsyncTask<Void, Void, Boolean> {

	public HttpURLConnection httpURLConnection;
	public ProgressDialog progressDialog;
	String adId;
	String url;
	String path;
	DownloadedAdListener listener;
	boolean showProgress;

	public AdsResourceDownloadAsync(String adId, String url, String path, DownloadedAdListener listener, boolean showProgress) {
		this.adId = adId;
		this.url = url;
		this.path = path;
		this.listener = listener;
		this.showProgress = showProgress;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.v("AdsResourceDownloadAsync", "ad " + adId + ": " + url + " -> " + path);
		listener.onDownloadStart();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File file = new File(path);
		try {
			httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
			InputStream input = httpURLConnection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			byte data[] = new byte[1024];
			long total = 0;
			int count;
			// Copies in chunks of up to 1024 bytes; total counts the bytes written for the length
			// check below.
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
				total += count;
			}
			output.close();
			input.close();
			// A length the server announced must have arrived in full.
			int length = httpURLConnection.getContentLength();
			// getContentLength is -1 when the server sent no length, and then any byte count
			// passes; with 5000 announced and 4096 read, the file is deleted and false returned.
			if (length >= 0 && total != length) {
				file.delete();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean ok) {
		super.onPostExecute(ok);
		// On failure listeners get onDownloadError first and then onDownloadEnd with false, so end
		// handlers run for both outcomes.
		if (!ok) {
			listener.onDownloadError(path);
		}
		listener.onDownloadEnd(ok, path);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		listener.onDownloadCancel(path);
	}
}
