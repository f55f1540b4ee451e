/*
 * Feeds a fixed list of ready-made LinearLayouts to a ViewPager. Each page view is its own key
 * object, so isViewFromObject is an identity check, and pages are added to and removed from the
 * container instead of being inflated.
 */
package com.telbetra.android.hellokittystore.util;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Pages over the given layouts, in their order.
 */
public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<LinearLayout> pages;

	public ViewPagerAdapter(ArrayList<LinearLayout> pages) {
		// The list is kept, not copied; after it changes, notifyDataSetChanged must be called
		// before the pager sees the new count.
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LinearLayout page = pages.get(position);
		// A view can have only one parent, so destroyItem must have removed this page before the
		// same position is instantiated again.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
