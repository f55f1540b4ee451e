/*
 * Each cache miss starts a new thread that fetches and decodes the image. The cache map is written
 * only inside the Runnable posted to the main looper, so the map is used from a single thread when
 * loadDrawable is also called there. loadImageFromUrl and openUrl are static, so ImageLoader and
 * FileUtil use the same connection setup and timeouts.
 */
package com.telbetra.android.hellokittystore.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads images off the main thread and keeps them, softly, for the next request of the same URL.
 */
public class AsyncImageLoader {
	/**
	 * Must be set before loadDrawable, because the background thread passes it to loadImageFromUrl
	 * to get resources.
	 */
	public Context context;
	/**
	 * Soft references let the system reclaim the drawables when memory is low; a cleared entry
	 * counts as a miss and is fetched again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Returns the cached drawable at once, else null; a loaded image is cached and handed to the
	 * callback on the main thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> cached = imageCache.get(imageUrl);
		// Checking get() also catches an entry whose drawable was already reclaimed.
		if (cached != null && cached.get() != null) {
			return cached.get();
		}
		// Requests are not merged: two calls for the same uncached URL start two threads, and the
		// later result overwrites the earlier cache entry.
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(context, imageUrl);
				// A failed fetch posts nothing, so the callback is never called for it.
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/** The image at imageUrl, or null when it can't be fetched or decoded. */
	public static Drawable loadImageFromUrl(Context context, String imageUrl) {
		try {
			InputStream in = openUrl(imageUrl);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			// decodeStream returns null for data that is not an image, and that also becomes a
			// null return here.
			return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
		} catch (Exception e) {
			return null;
		}
	}

	static InputStream openUrl(String url) throws IOException {
		URLConnection con = new URL(url).openConnection();
		// Allows 15 seconds each for connecting and for waiting on data; a timeout reaches the
		// caller as an IOException.
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		return con.getInputStream();
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
