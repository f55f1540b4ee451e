/*
 * Fills a grid with one cell per ContentImageLogInfo, showing only an image decoded from the
 * entry's local file path. getView resolves the hosting Activity from the adapter's context,
 * inflates gridview_content_layout and gets the cell's views through the nested ViewCache. The
 * image is decoded synchronously in two passes, first for its dimensions and then as a subsampled
 * bitmap scaled against the preview_image_detail dimension. The title view is looked up but given
 * no text, so the cell's text is whatever the layout defines.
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

public class ContentLogAdapter extends ArrayAdapter<ContentImageLogInfo> {
	
	private ArrayList<ContentImageLogInfo> items;
	private AsyncImageLoader asyncImageLoader;
	private Activity activity;

	/**
	 * Stores the item list that is also given to the superclass; getView indexes into it directly.
	 */
	public ContentLogAdapter(Context context, int textViewResourceId, ArrayList<ContentImageLogInfo> items, GridView listView) {
		super(context, textViewResourceId, items);
		this.items = items;
        asyncImageLoader = new AsyncImageLoader();
        asyncImageLoader.context = context; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewCache viewCache;
		 // Requires an Activity as the adapter's context; any other Context makes this cast fail.
		 activity = (Activity) getContext();
		 View v = convertView;
		 // A cell created here carries its ViewCache as its tag, which the else branch reads back
		 // from a recycled view.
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
			 // For any non-null entry a new cell and ViewCache replace the ones chosen above, so
			 // the recycled view is only returned for a null entry.
			 v = vi.inflate(R.layout.gridview_content_layout, null);
			 viewCache = new ViewCache(v);
			 v.setTag(viewCache);
			 // Null and "#" both mean no image, and the cell keeps the layout's own image.
			 if (imagePath != null && !imagePath.equals("#")) {
				ImageView imageView = viewCache.getImageView();
				// Failures while sizing or decoding, including division by zero when the dimension
				// is 0 px, are caught and dropped.
				try {
					int targetW = activity.getResources().getDimensionPixelSize(R.dimen.preview_image_detail);
					int targetH = activity.getResources().getDimensionPixelSize(R.dimen.preview_image_detail);
					// Get the dimensions of the bitmap
				    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				    // This first pass only reports the file's size in outWidth and outHeight; no
				    // pixels are decoded.
				    bmOptions.inJustDecodeBounds = true; 
				    Uri uri = Uri.fromFile(new File(imagePath));
				    BitmapFactory.decodeFile(uri.getPath(), bmOptions);
				    int photoW = bmOptions.outWidth;
				    int photoH = bmOptions.outHeight;

				    // Determine how much to scale down the image
				    int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

				    // Decode the image file into a Bitmap sized to fill the view
				    bmOptions.inJustDecodeBounds = false;
				    // For example a 640x480 photo with a 120 px target gives min(5, 4) = 4 and
				    // decodes to about 160x120; values of 1 or less, as for photos smaller than
				    // the target, mean no subsampling.
				    bmOptions.inSampleSize = scaleFactor;
				    bmOptions.inPurgeable = true;

				    Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), bmOptions);
					imageView.setImageBitmap(bitmap);
				} catch(Exception e) {}
				
			}
			
			// Only resolves and caches the title TextView; the result is not used and no text is
			// assigned.
			viewCache.getTitle();
		}
		return v;
	} 
	
	/**
	 * Caches the cell's child views after their first lookup so later calls skip findViewById.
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
