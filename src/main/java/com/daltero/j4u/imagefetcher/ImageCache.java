/*
 * A static map keeps one ImageCache per disk folder. findOrCreateCache looks the folder path up
 * and builds the cache, and its folder, on first use. Callers then look bitmaps up by url in
 * memory and use getDiskCacheFile for the file to read or write. Sizes must be set on
 * ImageCacheParams before the first findOrCreateCache for that folder, because later calls return
 * the existing cache and ignore new params.
 */
package com.daltero.j4u.imagefetcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;

/**
 * Images by url: decoded bitmaps in a memory cache, and the downloaded files in a disk cache
 * folder, each file named by a hash of its url. One cache is kept per folder for the life of the
 * app, so a list made again (for example after a refresh) finds the images it already has.
 */
public class ImageCache {

	private static final HashMap<String, ImageCache> caches = new HashMap<String, ImageCache>();

	private LruCache<String, Bitmap> memoryCache;
	private File diskCacheDir;

	/**
	 * Where and how big the cache is: the folder dirName inside the app's cache dir, and a memory
	 * cache of memCacheSize kilobytes.
	 */
	public static class ImageCacheParams {
		public File diskCacheDir;
		/**
		 * 5 * 1024 kilobytes, i.e. 5 MB.
		 */
		public int memCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String dirName) {
			diskCacheDir = new File(context.getCacheDir() + "/" + dirName);
		}

		/**
		 * Sets the memory cache size as a fraction (for example 0.25f) of the memory the app may
		 * use.
		 */
		public void setMemCacheSizePercent(float percent) {
			// With maxMemory at 64 MB (67108864 bytes), 0.25f gives 16777216 / 1024 = 16384
			// kilobytes.
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private ImageCache(ImageCacheParams cacheParams) {
		diskCacheDir = cacheParams.diskCacheDir;
		// Does nothing when the folder already exists.
		diskCacheDir.mkdirs();
		memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts in kilobytes to match the size given to the cache; a 100x100 ARGB_8888
				// bitmap is 40000 bytes, which counts as 39.
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	/**
	 * The cache of the params' folder, made on first use.
	 */
	public static synchronized ImageCache findOrCreateCache(ImageCacheParams cacheParams) {
		// Keyed by path, so two params naming one folder share one cache; synchronized keeps two
		// threads from building two caches for it.
		String key = cacheParams.diskCacheDir.getPath();
		ImageCache imageCache = caches.get(key);
		if (imageCache == null) {
			imageCache = new ImageCache(cacheParams);
			caches.put(key, imageCache);
		}
		return imageCache;
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
	}

	/**
	 * The file that holds, or will hold, the image of url in the disk cache.
	 */
	public File getDiskCacheFile(String url) {
		String name;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The positive BigInteger prints without leading zeros, so a name can be shorter than
			// 32 hex digits.
			name = new BigInteger(1, digest.digest(url.getBytes("UTF-8"))).toString(16);
		} catch (Exception e) {
			// Used only if MD5 or UTF-8 is unavailable; the hash code can be negative, giving a
			// name such as "-123".
			name = String.valueOf(url.hashCode());
		}
		return new File(diskCacheDir, name);
	}
}
