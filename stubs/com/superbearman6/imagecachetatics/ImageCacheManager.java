/*
 * Stand-in for an outside image cache library that can't be had here: it downloads and decodes a
 * picture and keeps it in a memory cache bounded by setMax_Memory, so that the same URL is not
 * downloaded twice while it fits.
 */
package com.superbearman6.imagecachetatics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;

public class ImageCacheManager {
	private static ImageCacheManager instance;
	private long maxMemory = 4 * 1024 * 1024;
	private long usedMemory = 0;
	/** In access order, so the least recently used picture goes first. */
	private final LinkedHashMap<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true);

	/** One cache for the whole app; mode and type ("memory") select nothing else here. */
	public static synchronized ImageCacheManager getImageCacheService(Context context, int mode, String type) {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	public synchronized void setMax_Memory(long bytes) {
		maxMemory = bytes;
		trim();
	}

	/** The picture at url, from memory when it is there; null when it can't be had. */
	public Bitmap downlaodImage(URL url) {
		String key = url.toString();
		synchronized (this) {
			Bitmap cached = cache.get(key);
			if (cached != null) {
				return cached;
			}
		}
		Bitmap bitmap = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
			connection.disconnect();
		} catch (Exception e) {
			return null;
		}
		if (bitmap != null) {
			synchronized (this) {
				Bitmap old = cache.put(key, bitmap);
				usedMemory += bitmap.getByteCount() - (old == null ? 0 : old.getByteCount());
				trim();
			}
		}
		return bitmap;
	}

	private void trim() {
		while (usedMemory > maxMemory && !cache.isEmpty()) {
			String eldest = cache.keySet().iterator().next();
			usedMemory -= cache.remove(eldest).getByteCount();
		}
	}
}
