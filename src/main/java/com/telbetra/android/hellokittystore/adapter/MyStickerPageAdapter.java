/*
 * Fills a list with one row per ContentLogInfo, showing a preview image decoded from the entry's
 * local file path and the entry's title. getView resolves the hosting Activity from the adapter's
 * context, inflates listview_content_layout and uses the nested ViewCache to reach the row's
 * thumbnail and text views. The preview is decoded on the calling thread in two passes: a
 * bounds-only pass reads the file's size, then a subsampled decode is sized against the
 * preview_image_detail dimension. Exceptions from decoding are ignored, the title gets
 * non-breaking spaces, and the price view is looked up without being given text.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbetra.android.hellokittystore.R;
import com.telbetra.android.hellokittystore.info.ContentLogInfo;
import com.telbetra.android.hellokittystore.util.AsyncImageLoader;

import java.io.File;
import java.util.ArrayList;

public class MyStickerPageAdapter extends ArrayAdapter<ContentLogInfo> {
	
	private ArrayList<ContentLogInfo> items;
	private AsyncImageLoader asyncImageLoader;
	private Activity activity;

	public MyStickerPageAdapter(Context context, int textViewResourceId, ArrayList<ContentLogInfo> items, ListView listView) {
		super(context, textViewResourceId, items);
		// Kept as the same list the superclass receives; entries are fetched from it by position.
		this.items = items;
        asyncImageLoader = new AsyncImageLoader();
        asyncImageLoader.context = context; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewCache viewCache;
		 // The adapter must have been created with an Activity as its context, or this cast
		 // throws.
		 activity = (Activity) getContext();
		 View v = convertView;
		 // A row inflated here keeps its ViewCache in the tag, and the else branch takes it back
		 // from a recycled row.
		 if (v == null) {
			LayoutInflater vi = activity.getLayoutInflater();
			v = vi.inflate(R.layout.listview_content_layout, null);
			viewCache = new ViewCache(v);
			v.setTag(viewCache);
		 } else {
			 viewCache = (ViewCache) v.getTag();
         }
		 ContentLogInfo pageInfo = items.get(position);
		 if (pageInfo != null) {
			 String imagePreviewPath = pageInfo.getImagePreviewPath();
			 LayoutInflater vi = activity.getLayoutInflater();
			 // Every non-null entry gets a newly inflated row with its own ViewCache, replacing v
			 // and viewCache from above, so a recycled row is returned only for a null entry.
			 v = vi.inflate(R.layout.listview_content_layout, null);
			 viewCache = new ViewCache(v);
			 v.setTag(viewCache);
			 // Null and the literal "#" both skip the preview, leaving the layout's image in
			 // place.
			 if (imagePreviewPath != null && !imagePreviewPath.equals("#")) {
				ImageView imageView = viewCache.getImageView();
				// Exceptions from the dimension lookup, from dividing by a zero target, or from
				// decoding are caught with nothing done, and the title is still set.
				try {
					// Both sides use one dimension resource, giving a square target.
					int targetW = activity.getResources().getDimensionPixelSize(R.dimen.preview_image_detail);
					int targetH = activity.getResources().getDimensionPixelSize(R.dimen.preview_image_detail);
					// Get the dimensions of the bitmap
				    BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				    // The first decode only fills outWidth and outHeight, so the file's size is
				    // known before any pixels are allocated.
				    bmOptions.inJustDecodeBounds = true; 
				    Uri uri = Uri.fromFile(new File(imagePreviewPath));
				    BitmapFactory.decodeFile(uri.getPath(), bmOptions);
				    int photoW = bmOptions.outWidth;
				    int photoH = bmOptions.outHeight;

				    // Determine how much to scale down the image
				    int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

				    // Decode the image file into a Bitmap sized to fill the view
				    bmOptions.inJustDecodeBounds = false;
				    // For a 100 px target and a 300x600 preview, min(3, 6) is 3, which the decoder
				    // may round down to 2, giving about 150x300, so neither side drops below the
				    // target.
				    bmOptions.inSampleSize = scaleFactor;
				    bmOptions.inPurgeable = true;

				    Bitmap bitmap = BitmapFactory.decodeFile(uri.getPath(), bmOptions);
					imageView.setImageBitmap(bitmap);
				} catch(Exception e) {}
			}
			
			// Set content
			TextView title = viewCache.getTitle();
			if (title != null) {
				// The title is trimmed and every plain space becomes a non-breaking space
				// (U+00A0), keeping its words from being wrapped apart.
				title.setText(pageInfo.getTitle().trim().replaceAll(" ", "\u00A0"));
			}
			// Only looks up and caches the price TextView; its text is left as the layout defines
			// it.
			viewCache.getPrice();
		}
		return v;
	} 
	 
	/**
	 * Looks up each child view once and keeps it for later calls on the same ViewCache.
	 */
	public class ViewCache {
		private View baseView;
		private TextView title;
		private TextView price;
		private ImageView imageView;
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}
	
		public TextView getTitle() {
	
			if (title == null) {
				title = (TextView) baseView.findViewById(R.id.content_title);
			}
			return title;
		}
	
		public TextView getPrice() {
	
			if (price == null) {
				price = (TextView) baseView.findViewById(R.id.content_price);
			}
			return price;
		}
	
		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.thumbnail);
			}
			
			return imageView;
		}
	}
}
