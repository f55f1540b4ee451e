/*
 * Shows the store's sticker packages as a list and routes the user to the other main screens.
 * onCreate builds one empty list and gives it to both a MainPageAdapter and a MainPageLoader,
 * together with the adapter, before execute starts the loader on the list address. A tapped row's
 * MainPageInfo is serialized into a Bundle under Intent.EXTRA_INTENT and sent to
 * HelloKittyStickerDetailPage. setMainMenu gives the bottom buttons their targets, and each switch
 * finishes this screen so it is not left underneath the next one.
 */
package com.telbetra.android.hellokittystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.telbetra.android.hellokittystore.adapter.MainPageAdapter;
import com.telbetra.android.hellokittystore.info.MainPageInfo;
import com.telbetra.android.hellokittystore.loader.MainPageLoader;

import java.util.ArrayList;

/**
 * Sticker list: the store's packages from its list feed, filled by MainPageLoader, plus the
 * shared bottom menu.
 */
public class HelloKittySticker extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello_kitty_sticker);

		ListView list = (ListView) findViewById(R.id.list_content);
		// The adapter and the loader share this same list object.
		ArrayList<MainPageInfo> contentList = new ArrayList<MainPageInfo>();
		MainPageAdapter contentAdapter = new MainPageAdapter(this, R.layout.listview_content_layout, contentList, list);
		list.setAdapter(contentAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The row is read back through the adapter at the tapped position and serialized
				// whole, imagePackage list included, which is why MainPageInfo must stay
				// Serializable.
				MainPageInfo info = (MainPageInfo) parent.getAdapter().getItem(position);

				Intent itemintent = new Intent(HelloKittySticker.this, HelloKittyStickerDetailPage.class);
				Bundle b = new Bundle();
				b.putSerializable("MainPageInfo", info);
				// The Bundle-inside-EXTRA_INTENT wrapping and the "MainPageInfo" key must match
				// what the receiving screen reads; MyStickerDetailPage reads its own extra the
				// same way.
				itemintent.putExtra(Intent.EXTRA_INTENT, b);
				startActivity(itemintent);
			}
		});

		String url = "http://store-api.example/HelloKittyStoreServer/GetContentList";
		MainPageLoader mainLoader = new MainPageLoader();
		// All three loader fields are assigned before execute, because execute starts the task
		// that uses them.
		mainLoader.activity = this;
		mainLoader.contentAdapter = contentAdapter;
		mainLoader.contentList = contentList;
		mainLoader.execute(url);

		// Runs after setContentView, since it looks up the menu buttons in that layout.
		setMainMenu();
		// The back button, like m1, only finishes this screen and returns to whatever is below it
		// on the back stack.
		ImageButton btBack = (ImageButton) findViewById(R.id.btBack);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * m1 closes back to the screen below; m3, m4 and m5 open the themes, my box and settings
	 * screens in place of this one.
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

		// m2 is this screen's own menu entry, so it is shown selected and gets no click handler.
		btM2.setSelected(true);

		btM3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(HelloKittySticker.this, ThemeActivity.class);
				startActivity(itemintent);
				finish();
			}
		});

		btM4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(HelloKittySticker.this, HelloKittyMyBox.class);
				startActivity(itemintent);
				finish();
			}
		});

		btM5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(HelloKittySticker.this, SettingsActivity.class);
				startActivity(itemintent);
				finish();
			}
		});
	}
}
