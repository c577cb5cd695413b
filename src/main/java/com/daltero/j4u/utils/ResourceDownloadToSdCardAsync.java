/*
 * Downloads one URL to a file path on a background thread as soon as it is constructed, replacing
 * any file already at that path. If the download fails it deletes the file it created. In
 * onPostExecute it records in the shared preferences that the call-advertisement image or sound is
 * ready, but only when the file exists and its path is one of the two BaseActivity paths.
 */
package com.daltero.j4u.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.daltero.j4u.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public final class ResourceDownloadToSdCardAsync extends
		AsyncTask<Void, Void, Void> {

	String resourceUrl;
	String downloadPath;
	File file = null;
	Context context;

	public ResourceDownloadToSdCardAsync(Context context, String resourceURL,
			String downloadFilePath) {
		resourceUrl = resourceURL;
		downloadPath = downloadFilePath;
		this.context = context;
		// The task starts from the constructor, so callers only create the object; an AsyncTask
		// runs once, and a second execute throws IllegalStateException.
		this.execute();
	}

	@Override
	protected void onPreExecute() {
		Log.v("ResourceDownloadToSdCardAsync ",
				downloadPath + ": file is downloading");
		Log.v("ResourceDownloadToSdCardAsync ",
				resourceUrl + ": file is downloading");
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Download the file from the URL and save it to the SD card path,
		// replacing any existing file.
		InputStream input = null;
		OutputStream output = null;
		try {
			URL url = new URL(resourceUrl);
			URLConnection conection = url.openConnection();
			conection.connect();

			input = conection.getInputStream();
			file = new File(downloadPath);
			// Any earlier copy is removed before the new file is created and written.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			output = new FileOutputStream(downloadPath);

			// Copies in 1024-byte chunks; read returns -1 at end of stream and may return fewer
			// bytes on the last chunk, hence write(data, 0, count).
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush();
			output.close();
			input.close();

			Log.v("ResourceDownloadToSdCardAsync",
					" download completed" + " file : " + downloadPath);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException closeError) {
			}
			// file is still null if the failure came while opening the URL, before it was
			// assigned, so an existing file is then left in place.
			if (file != null)
				file.delete();
			Log.v("ResourceDownloadToSdCardAsync",
					" download failed" + " file : " + downloadPath);
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (file != null && file.exists()) {
			// Paths are compared ignoring case; a download to any other path sets no flag.
			if (downloadPath.equalsIgnoreCase(BaseActivity.SD_CARD_IMAGE_FILE_PATH)) {
				Just4uSharedPreferences.getInstance(context).putdata(
						Just4uSharedPreferences.CALL_ADVERTISE_IMAGE_DOWNLOADED, true);
			}
			if (downloadPath.equalsIgnoreCase(BaseActivity.SD_CARD_SOUND_FILE_PATH)) {
				Just4uSharedPreferences.getInstance(context).putdata(
						Just4uSharedPreferences.CALL_ADVERTISE_SOUND_DOWNLOADED, true);
			}
		}
		super.onPostExecute(result);
	}
}
