/*
 * Fills a grid with one image cell per URL string, loading each image through AsyncImageLoader.
 * getView takes the hosting Activity from the adapter's context, inflates gridview_content_layout
 * and gets the cell's ImageView through the nested ViewCache. A drawable returned directly by
 * loadDrawable is shown at once, and the callback passed in sets the drawable on the same cell's
 * ImageView when it is invoked.
 */
package com.telbetra.android.hellokittystore.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telbetra.android.hellokittystore.R;
import com.telbetra.android.hellokittystore.util.AsyncImageLoader;

import java.util.ArrayList;

public class PreviewGridAdapter extends ArrayAdapter<String> {
	
	private ArrayList<String> items;
	private AsyncImageLoader asyncImageLoader;
	
	private Activity activity;
	private GridView listView;

	public PreviewGridAdapter(Context context, int textViewResourceId, ArrayList<String> items, GridView listView) {
		super(context, textViewResourceId, items);
		// The URL list is the one given to the superclass; getView reads it by position.
		this.items = items;
		this.listView = listView;
        // Each adapter creates its own loader and sets its context before use.
        asyncImageLoader = new AsyncImageLoader();
        asyncImageLoader.context = context; 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewCache viewCache;
		 // A non-Activity context makes this cast throw ClassCastException.
		 activity = (Activity) getContext();
		 View v = convertView;
		 // A cell inflated here keeps its ViewCache in the tag for reuse through the else branch.
		 if (v == null) {
			LayoutInflater vi = activity.getLayoutInflater();
			v = vi.inflate(R.layout.gridview_content_layout, null);
			viewCache = new ViewCache(v);
			v.setTag(viewCache);
		 } else {
			 viewCache = (ViewCache) v.getTag();
         }
		 String imageUrl = items.get(position);
		 // For a null URL the recycled or newly inflated cell from above is returned unchanged.
		 if (imageUrl != null) {
			 LayoutInflater vi = activity.getLayoutInflater();
			 // Any non-null URL, "#" included, gets a new cell and ViewCache in place of the
			 // earlier ones.
			 v = vi.inflate(R.layout.gridview_content_layout, null);
			 viewCache = new ViewCache(v);
			 v.setTag(viewCache);
			 // "#" yields an empty cell that shows only the layout's own image.
			 if (!imageUrl.equals("#")) {
				final ImageView imageView = viewCache.getImageView();
				// The cell's ImageView carries its URL as its tag.
				imageView.setTag(imageUrl);
				// Null if loadDrawable returns null or throws; the cell then relies on the
				// callback.
				Drawable cachedImage = null;
				try {
					cachedImage = asyncImageLoader.loadDrawable(imageUrl,  new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// Each cell gets the image in its own ImageView, also when cells share a URL.
							imageView.setImageDrawable(imageDrawable);
						}
					});
				} catch(Exception e) {}
				// An image returned immediately is shown without waiting for the callback.
				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				}
			}
			
		}
		return v;
	} 
	
	/**
	 * Holds the cell's ImageView after the first findViewById.
	 */
	public class ViewCache {
		private View baseView;
		private ImageView imageView;
		public ViewCache(View baseView) {
			this.baseView = baseView;
		}

		public ImageView getImageView() {
			if (imageView == null) {
				imageView = (ImageView) baseView.findViewById(R.id.txtImage);
			}
			
			return imageView;
		}
	}
}
