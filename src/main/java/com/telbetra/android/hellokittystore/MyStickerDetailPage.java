/*
 * Shows the stored images of one downloaded package in a grid and opens the share dialog on a
 * tapped image. onCreate takes the package id from the incoming ContentLogInfo and asks
 * DatabaseHelper for that package's image log rows, in the order they were written. The share
 * dialog is started for a result, and onActivityResult passes that result code on to this screen's
 * caller. With no Bundle or no ContentLogInfo the grid stays empty, but the back button still
 * works.
 */
package com.telbetra.android.hellokittystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import com.telbetra.android.hellokittystore.adapter.ContentImageLogAdapter;
import com.telbetra.android.hellokittystore.db.DatabaseHelper;
import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;
import com.telbetra.android.hellokittystore.info.ContentLogInfo;

import java.util.ArrayList;

/**
 * One downloaded package: a grid of its stored images. It expects a Bundle under
 * Intent.EXTRA_INTENT holding a serializable "ContentLogInfo"; only its package id is read.
 */
public class MyStickerDetailPage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_sticker_detail_page);
		// Result 2 reports an unchanged box, so the opening my box screen stays open.
		setResult(2);

		Bundle bundle = getIntent().getBundleExtra(Intent.EXTRA_INTENT);
		if (bundle != null) {
			ContentLogInfo info = (ContentLogInfo) bundle.getSerializable("ContentLogInfo");
			if (info != null) {
				DatabaseHelper dbHelper = new DatabaseHelper(this);
				// A single query on the main thread; the helper closes its database before
				// returning the list.
				ArrayList<ContentImageLogInfo> imageList = dbHelper.getContentImageLogByPackageId(info.getPackageId());
				GridView list = (GridView) findViewById(R.id.gridview);
				list.setAdapter(new ContentImageLogAdapter(this, R.layout.gridview_content_layout, imageList, list));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						ContentImageLogInfo image = (ContentImageLogInfo) parent.getAdapter().getItem(position);

						Intent itemintent = new Intent(MyStickerDetailPage.this, ShareDialog.class);
						Bundle b = new Bundle();
						b.putSerializable("ContentImageLogInfo", image);
						b.putBoolean("isFavorite", false);
						itemintent.putExtra(Intent.EXTRA_INTENT, b);
						// Request code 1 is not checked in onActivityResult, so any returning
						// child is handled the same way.
						startActivityForResult(itemintent, 1);
					}
				});
			}
		}

		ImageButton btBack = (ImageButton) findViewById(R.id.btBack);
		btBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the share dialog's result on to whoever opened this screen, as HelloKittyMyBox
		// does, and closes on any change.
		setResult(resultCode);
		// For example, a result of 2 keeps the grid open, while any other code closes it,
		// including RESULT_CANCELED (0) from a back press in the dialog.
		if (resultCode != 2) {
			finish();
		}
	}
}
