/*
 * Bitmaps are cached at two levels, both keyed by url: the memory cache of ImageCache, checked on
 * the main thread in loadImage, and one file per url from getDiskCacheFile, filled on a pool
 * thread by BitmapWorkerTask. The task downloads only when that file is missing. It then decodes a
 * reduced copy and puts it in memory. onPostExecute shows the copy only if the view still wants
 * that url. addImageCache must run before any loadImage, because imageCache is used there without
 * a null check.
 */
package com.daltero.j4u.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import com.daltero.j4u.AdvertiseAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.WeakHashMap;

/**
 * Loads images by url into ImageViews, scaled down to about the given size. A bitmap in the
 * memory cache is set at once; any other is read from the disk cache, or first downloaded into
 * it, on a background thread.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";

	private int imageWidth;
	private int imageHeight;
	private ImageCache imageCache;
	/**
	 * The url each view asked for last. List rows reuse their views, so a load that finishes
	 * after its view was given another url is not shown.
	 */
	private WeakHashMap<ImageView, String> requestedUrls = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}

	/**
	 * Attaches the cache of the params' folder. The cache lives as long as the app, so it also
	 * outlasts the activity that owns fragmentManager.
	 */
	public void addImageCache(FragmentManager fragmentManager,
			ImageCache.ImageCacheParams cacheParams) {
		imageCache = ImageCache.findOrCreateCache(cacheParams);
	}

	/**
	 * listener is called once the image is on imageView: at once for a bitmap in memory,
	 * otherwise on the main thread after the background load. It is not called when the image
	 * cannot be loaded.
	 */
	public void loadImage(String url, ImageView imageView,
			AdvertiseAdapter.ImageFetcherListener listener) {
		// Recorded before either branch, so a task still running for this view's earlier url fails
		// the url check in onPostExecute and leaves the new image alone.
		requestedUrls.put(imageView, url);
		Bitmap bitmap = imageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			// listener must be non-null. On this path it is called synchronously, inside
			// loadImage.
			listener.onImageFetched(imageView);
		} else {
			// Clears the old bitmap so that a reused row shows nothing, rather than another url's
			// image, while the load runs.
			imageView.setImageDrawable(null);
			// On the pool executor loads run in parallel, so one slow download does not hold back
			// the other rows as it would on the default serial executor.
			new BitmapWorkerTask(url, imageView, listener)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private String url;
		private ImageView imageView;
		private AdvertiseAdapter.ImageFetcherListener listener;

		BitmapWorkerTask(String url, ImageView imageView,
				AdvertiseAdapter.ImageFetcherListener listener) {
			this.url = url;
			this.imageView = imageView;
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			File file = imageCache.getDiskCacheFile(url);
			Bitmap bitmap = null;
			try {
				// An existing file is decoded as it is. downloadToFile only puts complete
				// downloads under this name.
				if (!file.exists()) {
					downloadToFile(url, file);
				}
				bitmap = decodeSampledBitmap(file.getPath());
			} catch (Exception e) {
				// Network and file errors alike end here with bitmap still null, so onPostExecute
				// leaves the view empty and skips the listener.
				Log.e(TAG, "unable to load " + url, e);
			}
			if (bitmap != null) {
				// Runs on a pool thread, so the memory cache is written from several threads at
				// once.
				imageCache.addBitmapToMemCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && url.equals(requestedUrls.get(imageView))) {
				imageView.setImageBitmap(bitmap);
				listener.onImageFetched(imageView);
			}
		}
	}

	/**
	 * Downloads into a temporary file that is renamed when complete, so a broken download never
	 * stands in the cache as the image.
	 */
	private void downloadToFile(String url, File file) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// The temp file goes in the same folder as the target, so renameTo only moves it within
		// one directory.
		File tempFile = File.createTempFile("download", null, file.getParentFile());
		try {
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(tempFile);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = input.read(buffer)) != -1) {
				output.write(buffer, 0, count);
			}
			output.close();
			input.close();
			tempFile.renameTo(file);
		} finally {
			// After a successful rename nothing is left at the temp path. After a failure this
			// removes the partial download.
			tempFile.delete();
			connection.disconnect();
		}
	}

	/**
	 * Decodes the file at the largest power-of-two reduction that still keeps it at least
	 * imageWidth x imageHeight.
	 */
	private Bitmap decodeSampledBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		// Example: a 1000x800 file for 200x150 gives 1, then 2 (500x400), then 4 (250x200); 8
		// would give 125x100, below 200 wide, so it stops at 4.
		while (options.outWidth / (inSampleSize * 2) >= imageWidth
				&& options.outHeight / (inSampleSize * 2) >= imageHeight) {
			inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		// decodeFile returns null for a file that is not an image, and doInBackground then caches
		// nothing.
		return BitmapFactory.decodeFile(path, options);
	}
}
