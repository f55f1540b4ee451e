/*
 * Fills a grid with one cell per ContentImageLogInfo, showing an image read from the entry's local
 * file path and the entry's trimmed name. getView takes the hosting Activity from the adapter's
 * context, inflates gridview_content_layout, and reaches the cell's ImageView and TextView through
 * the nested ViewCache. The bitmap is decoded on the calling thread in two passes: one reads only
 * the file's dimensions, the second decodes a subsampled copy sized against the
 * preview_image_detail dimension. Exceptions thrown while sizing or decoding are ignored, so the
 * name is still set.
 */
package com.telbetra.android.hellokittystore.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbetra.android.hellokittystore.R;
import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;
import com.telbetra.android.hellokittystore.util.AsyncImageLoader;

import java.io.File;
import java.util.ArrayList;

public class ContentImageLogAdapter extends ArrayAdapter<ContentImageLogInfo> {
	
	/**
	 * The same list handed to the superclass; getView reads entries from it by position.
	 */
	private ArrayList<ContentImageLogInfo> items;
	private AsyncImageLoader asyncImageLoader;
	private Activity activity;

	public ContentImageLogAdapter(Context context, int textViewResourceId, ArrayList<ContentImageLogInfo> items, GridView listView) {
		super(context, textViewResourceId, items);
		this.items = items;
        asyncImageLoader = new AsyncImageLoader();
        asyncImageLoader.context = context; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewCache viewCache;
		 // The adapter's context must be an Activity, or this cast throws ClassCastException.
		 activity = (Activity) getContext();
		 View v = convertView;
		 // With no recycled view, a new cell is inflated and its ViewCache is stored as the tag,
		 // so a recycled view can hand the cache back through getTag.
		 if (v == null) {
			LayoutInflater vi = activity.getLayoutInflater();
			v = vi.inflate(R.layout.gridview_content_layout, null);
			viewCache = new ViewCache(v);
			v.setTag(viewCache);
		 } else {
			 viewCache = (ViewCache) v.getTag();
         }
		 ContentImageLogInfo pageInfo = items.get(position);
		 if (pageInfo != null) {
			 String imagePath = pageInfo.getImagePath();
			 LayoutInflater vi = activity.getLayoutInflater();
			 // A non-null entry always gets a freshly inflated cell and a new ViewCache, replacing
			 // v and viewCache from above, so the recycled view is returned only when the entry is
			 // null.
			 v = vi.inflate(R.layout.gridview_content_layout, null);
			 viewCache = new ViewCache(v);
			 v.setTag(viewCache);
			 // The literal "#" counts as no image, the same as null; the decode is skipped and the
			 // cell keeps the image its layout defines.
			 if (imagePath != null && !imagePath.equals("#")) {
				ImageView imageView = viewCache.getImageView();
				// Any exception from reading the dimension, from a zero target size (integer
				// division by zero) or from decoding is caught and ignored.
				try {
					// Width and height come from the same dimension resource, so the target box is
					// square.
					int targetW = activity.getResources().getDimensionPixelSize(R.dimen.preview_image_detail);
					int targetH = activity.getResources().getDimensionPixelSize(R.dimen.preview_image_detail);
					// Get the dimensions of the bitmap
				    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				    // A bounds-only decode fills outWidth and outHeight without allocating pixels,
				    // and decodeFile returns null on this pass.
				    bmOptions.inJustDecodeBounds = true; 
				    Uri uri = Uri.fromFile(new File(imagePath));
				    BitmapFactory.decodeFile(uri.getPath(), bmOptions);
				    int photoW = bmOptions.outWidth;
				    int photoH = bmOptions.outHeight;

				    // Determine how much to scale down the image
				    int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

				    // Decode the image file into a Bitmap sized to fill the view
				    bmOptions.inJustDecodeBounds = false;
				    // Worked case: with a 100 px target and a 1000x800 photo, min(10, 8) is 8,
				    // which decodes to about 125x100, so both sides stay at or above the target; a
				    // photo smaller than the target gives 0, which the decoder treats as 1.
				    bmOptions.inSampleSize = scaleFactor;
				    bmOptions.inPurgeable = true;

				    Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), bmOptions);
					imageView.setImageBitmap(bitmap);
				} catch(Exception e) {}
				
			}
			
			// Set content
			TextView title = viewCache.getTitle();
			if (title != null) {
				// The name is trimmed of surrounding whitespace before display.
				title.setText(pageInfo.getImageName().trim());
			}
		}
		return v;
	} 
	 
	/**
	 * Finds each child view on first request and keeps it, so each findViewById runs at most once
	 * per ViewCache.
	 */
	public class ViewCache {
		private View baseView;
		private TextView title;
		private ImageView imageView;
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
	
		public TextView getTitle() {
	
			if (title == null) {
				title = (TextView) baseView.findViewById(R.id.txtName);
			}
			return title;
		}
	
		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.txtImage);
			}
			
			return imageView;
		}
	}
}
