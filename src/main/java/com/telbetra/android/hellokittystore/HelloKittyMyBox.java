/*
 * Shows the user's saved content in two swipeable pages: a grid of favourite images and a list of
 * downloaded packages. onCreate inflates both pages, attaches their adapters and starts a loader
 * for each. It then links the ViewPager with a horizontal row of menu buttons, so swiping selects
 * a button and tapping a button switches the page. A bottom menu moves to other screens and closes
 * this one. Tapping an item opens a detail screen for a result, and that result decides whether
 * this screen closes.
 */
package com.telbetra.android.hellokittystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telbetra.android.hellokittystore.adapter.ContentLogAdapter;
import com.telbetra.android.hellokittystore.adapter.MyStickerPageAdapter;
import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;
import com.telbetra.android.hellokittystore.info.ContentLogInfo;
import com.telbetra.android.hellokittystore.loader.ContentLogLoader;
import com.telbetra.android.hellokittystore.loader.MyStickerLoader;
import com.telbetra.android.hellokittystore.util.ViewPagerAdapter;

import java.util.ArrayList;

public class HelloKittyMyBox extends Activity {
	/**
	 * Pages in ViewPager order: index 0 is the favourites grid and index 1 is the package list;
	 * the menu buttons use the same indices.
	 */
	private ArrayList<LinearLayout> featureLayoutList;
	/**
	 * The same list instance is handed to the adapter and to the loader, so the loader fills what
	 * the grid shows; contentLogList is shared the same way for the list page.
	 */
	ArrayList<ContentImageLogInfo> contentList;
	ArrayList<ContentLogInfo> contentLogList;
	ContentLogAdapter contentAdapter;
	MyStickerPageAdapter myStickerAdapter;
	private static final String LOG_TAG = "HelloKittyMyBox";
	private ViewPager viewPager;
    private HorizontalScrollView menuScrollView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello_kitty_mybox);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
        menuScrollView = (HorizontalScrollView) findViewById(R.id.menu_scroll_view);
        
        featureLayoutList = new ArrayList<LinearLayout>();
		// The order in which layouts are added to featureLayoutList fixes each page's index.
		LinearLayout featureLayout = (LinearLayout) View.inflate(this,R.layout.gridview, null);
		featureLayoutList.add(featureLayout);
		setFavoriteAdapter(featureLayout);

        featureLayout = (LinearLayout) View.inflate(this,R.layout.listview, null);
        setMyStickerAdapter(featureLayout);
        featureLayoutList.add(featureLayout);

        viewPager.setAdapter(new ViewPagerAdapter(featureLayoutList));

        // Change the selected item of the menu scroll view when the page
        // changes.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int screen) {
        		// Walks the menu buttons, selects the one whose index equals the page, and scrolls
        		// to a running offset of half of each earlier button's width plus 10 pixels. With
        		// buttons 200 px wide, page 1 scrolls to 110 and page 2 to 220. Any exception,
        		// such as a ClassCastException from a child that is not an ImageButton, is
        		// ignored.
        		try {
                LinearLayout menuLayout = (LinearLayout) menuScrollView.getChildAt(0);
                int menuPosition = 0;
                for (int i = 0; i < menuLayout.getChildCount(); i++) {
                    ImageButton btMenu = (ImageButton) menuLayout.getChildAt(i);

                    if (screen == i) {
                        menuScrollView.scrollTo(menuPosition, 0);
                        btMenu.setSelected(true);
                    } else {
                        btMenu.setSelected(false);
                    }

                    menuPosition += btMenu.getWidth() / 2 + 10;
                }
        		}catch (Exception e) {
				}
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Set the listener for the menu element.
        if (menuScrollView != null) {
	        // The count is fixed at two to match the two pages, and each listener captures its own
	        // page index through the final copy.
	        for (int i = 0; i < 2; i++) {
	        	try{
		            LinearLayout menuLayout = (LinearLayout) menuScrollView.getChildAt(0);
		            ImageButton btMenu = (ImageButton) menuLayout.getChildAt(i);
		            // The first button starts selected because the pager opens on page 0.
		            if (i==0){
		            	 btMenu.setSelected(true);
		            }
		
		            final int page = i;
		            btMenu.setOnClickListener(new View.OnClickListener() {
		                public void onClick(View v) {
		                	viewPager.setCurrentItem(page);
		                }
		            });
	        	}catch (Exception e) {
					Log.e(LOG_TAG, "Exception:", e);
				}
	        }
        }

        setMainMenu();
        //back
        ImageButton btBack = (ImageButton) findViewById(R.id.btBack);
        btBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();	
			}});
        
	}

    /**
     * m4 is this screen's own button, so it is only marked selected and gets no listener. m1 just
     * closes this screen; the others start their screen and then close this one.
     */
    private void setMainMenu() {
        ImageButton btM1 = (ImageButton) findViewById(R.id.m1);
        ImageButton btM2 = (ImageButton) findViewById(R.id.m2);
        ImageButton btM3 = (ImageButton) findViewById(R.id.m3);
        final ImageButton btM4 = (ImageButton) findViewById(R.id.m4);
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
				Intent itemintent = new Intent(HelloKittyMyBox.this, HelloKittySticker.class);
				
				startActivity(itemintent);
				finish();				
			}
        });

        btM3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(HelloKittyMyBox.this, ThemeActivity.class);					
				startActivity(itemintent);
				finish();
			}
        });
        
        btM4.setSelected(true);

        btM5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(HelloKittyMyBox.this, SettingsActivity.class);
				startActivity(itemintent);
				finish();
			}
        });
    }
    
    private void setFavoriteAdapter(LinearLayout featureLayout){
		GridView list = (GridView) featureLayout.findViewById(R.id.gridview);
        contentList = new ArrayList<ContentImageLogInfo>();
        // The adapter also receives the GridView itself.
        contentAdapter = new ContentLogAdapter(this, R.layout.gridview_content_layout, contentList, list);
        list.setAdapter(contentAdapter);
        
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				ContentImageLogInfo info = (ContentImageLogInfo) parent.getAdapter().getItem(position);

				Intent itemintent = new Intent(HelloKittyMyBox.this, ShareDialog.class);
				Bundle b = new Bundle();
				// ShareDialog gets the item and an isFavorite flag in a bundle stored under
				// Intent.EXTRA_INTENT; its result comes back to onActivityResult.
				b.putSerializable("ContentImageLogInfo", info);
				b.putBoolean("isFavorite", true);
				itemintent.putExtra(Intent.EXTRA_INTENT, b);
				
				startActivityForResult(itemintent,1);				
				
				return;
			}
        });
        
        // The loader's fields are set before execute so it has the activity, adapter and list to
        // fill.
        ContentLogLoader contentLogLoader = new ContentLogLoader();
        contentLogLoader.activity = HelloKittyMyBox.this;
        contentLogLoader.contentAdapter  = contentAdapter;
        contentLogLoader.contentList = contentList;
        contentLogLoader.execute(new String[]{});
		return;
		
	}
    private void setMyStickerAdapter(LinearLayout featureLayout){
		ListView listView = (ListView) featureLayout.findViewById(R.id.list_content);
		contentLogList = new ArrayList<ContentLogInfo>();
		myStickerAdapter = new MyStickerPageAdapter(this, R.layout.listview_content_layout, contentLogList, listView);
		listView.setAdapter(myStickerAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				ContentLogInfo info = (ContentLogInfo) parent.getAdapter().getItem(position);

				// The detail page gets the package under the "ContentLogInfo" key, and its result
				// also returns to onActivityResult.
				Intent itemintent = new Intent(HelloKittyMyBox.this, MyStickerDetailPage.class);
				Bundle b = new Bundle();
				b.putSerializable("ContentLogInfo", info);
				itemintent.putExtra(Intent.EXTRA_INTENT, b);
				
				startActivityForResult(itemintent,1);
				
				return;
			}
        });
		
		
        MyStickerLoader myStickerLoader = new MyStickerLoader();
        myStickerLoader.activity = HelloKittyMyBox.this;
        myStickerLoader.contentAdapter = myStickerAdapter;
        myStickerLoader.contentList = contentLogList;
        myStickerLoader.execute(new String[]{});
		return;
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		setResult(resultCode);
		if (resultCode != 2){
			finish();
		}
    }

}
