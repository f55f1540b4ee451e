/*
 * Shows a grid of theme apps inside a ViewPager with one page and fills the grid in the background
 * from an XML feed. ThemePageLoader receives the activity, the adapter and the same empty
 * contentList the adapter displays, so the loaded entries reach the grid through that shared list.
 * Tapping an entry opens its content_url as an app id through the market scheme, or as a web
 * details page when no app handles that scheme. A page change marks the matching button in the
 * horizontal menu and scrolls to it, while the bottom menu switches to the other screens.
 */
package com.telbetra.android.hellokittystore;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.telbetra.android.hellokittystore.adapter.ThemePageAdapter;
import com.telbetra.android.hellokittystore.info.ThemePageInfo;
import com.telbetra.android.hellokittystore.loader.ThemePageLoader;
import com.telbetra.android.hellokittystore.util.ViewPagerAdapter;

import java.util.ArrayList;

public class ThemeActivity extends Activity {

	private HorizontalScrollView menuScrollView;
	private ViewPager viewPager;
	private ArrayList<LinearLayout> featureLayoutList;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.show_themes_layout);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		menuScrollView = (HorizontalScrollView) findViewById(R.id.menu_scroll_view);
		featureLayoutList = new ArrayList<LinearLayout>();
		
		// Inflated without a parent because the ViewPager adapter attaches it later as a page.
		LinearLayout featureLayout = (LinearLayout) View.inflate(this, R.layout.gridview, null);
		GridView list = (GridView) featureLayout.findViewById(R.id.gridview);
		
		// The adapter starts with this empty list, so the grid shows nothing until the loader
		// fills it.
		ArrayList<ThemePageInfo> contentList = new ArrayList<ThemePageInfo>();
		ThemePageAdapter contentAdapter = new ThemePageAdapter(this, R.layout.gridview_themes_layout, contentList, list);
		list.setAdapter(contentAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				ThemePageInfo info = (ThemePageInfo) parent.getAdapter().getItem(position);
				// content_url is used as the app id appended to both store addresses below.
				final String appName = info.getContent_url();
				// When no activity handles the market scheme, the caught ActivityNotFoundException
				// triggers the web fallback; a failure of that second start is not caught.
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
								+ appName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
								+ appName)));
				}
			}
		});
		String url = "http://themes.example/android/HelloKittyHome/themes.xml";
		ThemePageLoader mainLoader = new ThemePageLoader();
		// The loader's fields are set before execute so they are in place when the task runs.
		mainLoader.activity = this;
		mainLoader.contentAdapter = contentAdapter;
		mainLoader.contentList = contentList;
		mainLoader.execute(url);
		
		// Only this one layout is added, so the pager holds a single page at index 0.
		featureLayoutList.add(featureLayout);

		viewPager.setAdapter(new ViewPagerAdapter(featureLayoutList));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int screen) {
				try {
					int menuPosition =0;
					// The scroll view's first child must be a LinearLayout whose children are all
					// ImageButtons, one per page; a failed cast or a missing child is swallowed by
					// the catch.
					LinearLayout menuLayout = (LinearLayout) menuScrollView.getChildAt(0);
					for(int i=0; i<menuLayout.getChildCount(); i++) {
						ImageButton btMenu = (ImageButton) menuLayout.getChildAt(i);
						
						// Only the button whose index equals the selected page is marked selected;
						// every other one is cleared.
						if(screen == i) {
							menuScrollView.scrollTo(menuPosition, 0);
							btMenu.setSelected(true);
						} else {
							btMenu.setSelected(false);
						}
						// The scroll offset grows by half of each earlier button's width plus 10
						// pixels; with buttons 200 wide, page 2 scrolls to (100+10)+(100+10) =
						// 220.
						menuPosition += (btMenu.getWidth()/2)+10;
					}
				} catch (Exception e) {
				}
			}
			
		});
		setMainMenu();
		ImageButton btBack = (ImageButton) findViewById(R.id.btBack);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	/**
	 * m3 stands for this screen, so it is marked selected and gets no listener; m1 just finishes,
	 * and every other button starts its screen before finishing this one.
	 */
	private void setMainMenu() {
		ImageButton btM1 = (ImageButton) findViewById(R.id.m1);
		ImageButton btM2 = (ImageButton) findViewById(R.id.m2);
		ImageButton btM3 = (ImageButton) findViewById(R.id.m3);
		ImageButton btM4 = (ImageButton) findViewById(R.id.m4);
		ImageButton btM5 = (ImageButton) findViewById(R.id.m5);
		btM1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btM2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(ThemeActivity.this,HelloKittySticker.class);
				startActivity(itemintent);
				finish();
			}
		});
		btM3.setSelected(true);
		
		btM4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(ThemeActivity.this,HelloKittyMyBox.class);
				startActivity(itemintent);
				finish();
			}
		});
		btM5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(ThemeActivity.this,SettingsActivity.class);
				startActivity(itemintent);
				finish();
			}
		});
		
	}
}
