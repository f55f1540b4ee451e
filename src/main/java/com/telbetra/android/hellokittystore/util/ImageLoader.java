/*
 * An AsyncTask wrapper around AsyncImageLoader.loadImageFromUrl, with no caching. activity and
 * imageView must be set before execute, and the first parameter is the image URL.
 */
package com.telbetra.android.hellokittystore.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Loads one image off the main thread and sets it on imageView.
 */
public class ImageLoader extends AsyncTask<String, String, Drawable> {
	public Activity activity;
	public ImageView imageView;

	@Override
	protected Drawable doInBackground(String... params) {
		return AsyncImageLoader.loadImageFromUrl(activity, params[0]);
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		super.onPostExecute(drawable);
		// When loading fails, the view keeps the image it already shows.
		if (drawable != null) {
			imageView.setImageDrawable(drawable);
		}
	}
}
