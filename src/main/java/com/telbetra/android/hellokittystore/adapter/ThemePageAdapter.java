/*
 * Fills a grid with one cell per ThemePageInfo, showing an image loaded from the entry's URL
 * through AsyncImageLoaderNormal and the entry's trimmed name. getView resolves the hosting
 * Activity from the adapter's context, inflates gridview_themes_layout and reaches the cell's
 * views through the nested ViewCache. A drawable that loadDrawable returns directly is applied at
 * once, and the callback passed in sets the drawable on the same cell's ImageView when it is
 * invoked.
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
import android.widget.TextView;

import com.telbetra.android.hellokittystore.R;
import com.telbetra.android.hellokittystore.info.ThemePageInfo;
import com.telbetra.android.hellokittystore.util.AsyncImageLoaderNormal;

import java.util.ArrayList;

public class ThemePageAdapter extends ArrayAdapter<ThemePageInfo> {
	
	private ArrayList<ThemePageInfo> items;
	private AsyncImageLoaderNormal asyncImageLoader;
	
	private Activity activity;
	private GridView listView;

	public ThemePageAdapter(Context context, int textViewResourceId, ArrayList<ThemePageInfo> items, GridView listView) {
		super(context, textViewResourceId, items);
		// The same list the superclass holds; entries are read from it by position.
		this.items = items;
		this.listView = listView;
        // The loader's context is the context passed to the superclass, set before any load is
        // started.
        asyncImageLoader = new AsyncImageLoaderNormal();
        asyncImageLoader.context = getContext(); 
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewCache viewCache;
		 // Requires that the adapter was created with an Activity; otherwise this cast throws.
		 activity = (Activity) getContext();
		 View v = convertView;
		 // A cell created here stores its ViewCache as the tag so a recycled cell can give it
		 // back.
		 if (v == null) {
			LayoutInflater vi = activity.getLayoutInflater();
			v = vi.inflate(R.layout.gridview_themes_layout, null);
			viewCache = new ViewCache(v);
			v.setTag(viewCache);
		 } else {
			 viewCache = (ViewCache) v.getTag();
         }
		 ThemePageInfo pageInfo = items.get(position);
		 if (pageInfo != null) {
			 String imageUrl = pageInfo.getImage_url();
			 LayoutInflater vi = activity.getLayoutInflater();
			 // A non-null entry always gets a fresh cell and ViewCache that replace those chosen
			 // above, so the recycled view is returned only for a null entry.
			 v = vi.inflate(R.layout.gridview_themes_layout, null);
			 viewCache = new ViewCache(v);
			 v.setTag(viewCache);
			 // Null and "#" both mean no image; the cell keeps the image from
			 // gridview_themes_layout.
			 if (imageUrl != null && !imageUrl.equals("#")) {
				final ImageView imageView = viewCache.getImageView();
				// The ImageView carries its URL as its tag.
				imageView.setTag(imageUrl);
				// Stays null when loadDrawable returns null or throws, and the image then arrives
				// only through the callback.
				Drawable cachedImage = null;
				try {
					cachedImage = asyncImageLoader.loadDrawable(imageUrl,  new AsyncImageLoaderNormal.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// Each cell gets the image in its own ImageView, also when cells share a URL.
							imageView.setImageDrawable(imageDrawable);
						}
					});
				} catch(Exception e) {}
				// A drawable handed back at once is shown immediately rather than after the
				// callback.
				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				}
			}
			
			// Set content
			TextView title = viewCache.getTitle();
			if (title != null) {
				// The theme name is trimmed of leading and trailing whitespace before display.
				title.setText(pageInfo.getName().trim());
			}
		}
		return v;
	} 
	
	/**
	 * Caches the cell's name and image views so each is found with findViewById only once per
	 * ViewCache.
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
