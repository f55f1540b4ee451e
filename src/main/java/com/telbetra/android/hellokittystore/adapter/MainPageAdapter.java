/*
 * Fills a list with one row per MainPageInfo, showing a thumbnail loaded through AsyncImageLoader,
 * the item's title and its price. getView takes the hosting Activity from the adapter's context,
 * inflates listview_content_layout and reaches the row's views through the nested ViewCache. A
 * drawable returned at once by loadDrawable is shown right away, and the callback passed in sets
 * the drawable on the same row's ImageView when it is invoked. The title has its spaces made
 * non-breaking, and the price text is replaced by "Free" for free items.
 */
package com.telbetra.android.hellokittystore.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telbetra.android.hellokittystore.R;
import com.telbetra.android.hellokittystore.info.MainPageInfo;
import com.telbetra.android.hellokittystore.util.AsyncImageLoader;

import java.util.ArrayList;

public class MainPageAdapter extends ArrayAdapter<MainPageInfo> {
	
	private ArrayList<MainPageInfo> items;
	private AsyncImageLoader asyncImageLoader;
	
	private Activity activity;
	private ListView listView;

	public MainPageAdapter(Context context, int textViewResourceId, ArrayList<MainPageInfo> items, ListView listView) {
		super(context, textViewResourceId, items);
		// The same list passed to the superclass; rows are read from it by position.
		this.items = items;
		this.listView = listView;
		
        // One loader per adapter, with its context field set before any loadDrawable call.
        asyncImageLoader = new AsyncImageLoader();
        asyncImageLoader.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 ViewCache viewCache;
		 // Fails with ClassCastException unless the adapter was built with an Activity.
		 activity = (Activity) getContext();
		 View v = convertView;
		 // New rows store their ViewCache as the view tag so a recycled row can return it.
		 if (v == null) {
			LayoutInflater vi = activity.getLayoutInflater();
			v = vi.inflate(R.layout.listview_content_layout, null);
			viewCache = new ViewCache(v);
			v.setTag(viewCache);
		 } else {
			 viewCache = (ViewCache) v.getTag();
         }
		 MainPageInfo pageInfo = items.get(position);
		 if (pageInfo != null) {
			 String imageUrl = pageInfo.getImage();
			 LayoutInflater vi = activity.getLayoutInflater();
			 // Each non-null item gets a newly inflated row and ViewCache in place of the ones
			 // from above, so the recycled row is returned only for a null item.
			 v = vi.inflate(R.layout.listview_content_layout, null);
			 viewCache = new ViewCache(v);
			 v.setTag(viewCache);
			 // A null or "#" URL means no thumbnail; the row keeps the layout's image.
			 if (imageUrl != null && !imageUrl.equals("#")) {
				final ImageView imageView = viewCache.getImageView();
				// The ImageView carries its URL as its tag.
				imageView.setTag(imageUrl);
				// Remains null when loadDrawable returns null or throws; the row then shows its
				// image only once the callback runs.
				Drawable cachedImage = null;
				try {
					cachedImage = asyncImageLoader.loadDrawable(imageUrl,  new AsyncImageLoader.ImageCallback() {
						
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							// Each row gets the image in its own ImageView, also when rows share one URL.
							imageView.setImageDrawable(imageDrawable);
						}
					});
				} catch(Exception e) {}
				// A drawable returned directly is applied now instead of waiting for the callback.
				if (cachedImage != null) {
					imageView.setImageDrawable(cachedImage);
				}
			}
			// Set content
			TextView title = viewCache.getTitle();
			if (title != null) {
				// Trims the title and turns every ordinary space into a non-breaking space
				// (U+00A0), so "Hello Kitty Pack" is not wrapped between its words.
				title.setText(pageInfo.getTitle().trim().replaceAll(" ", "\u00A0"));
			}
			TextView price = viewCache.getPrice();
			if (price != null) {
				price.setText(pageInfo.getPrice());
				// The price string is written first and then overwritten, so a free item shows
				// "Free" whatever its price text is.
				if (pageInfo.isFree()) {
					price.setText("Free");
				}
			}
		}
		return v;
	} 
	
	/**
	 * Holds the row's title, price and thumbnail views after the first findViewById for each.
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
