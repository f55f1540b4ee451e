/*
 * Shows one content image with share and favorite buttons, driven by a bundle nested in the
 * launching intent. That bundle carries a serialized ContentImageLogInfo and an isFavorite flag;
 * the flag decides whether the favorite button deletes the image's favorite row through
 * DatabaseHelper or inserts one. The result code starts as 2 and becomes 1 only after a database
 * change succeeds, which tells the caller whether favorites changed. Sharing sends the image file
 * through an ACTION_SEND intent.
 */
package com.telbetra.android.hellokittystore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.telbetra.android.hellokittystore.db.DatabaseHelper;
import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;

import java.io.File;

public class ShareDialog extends Activity {

	private ContentImageLogInfo info;
	private boolean isFavorite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_dialog);
		final Intent intent = this.getIntent();
		// The extras arrive as a bundle stored under the EXTRA_INTENT key rather than as direct
		// extras; with no bundle or no info, the layout appears with no image and no button
		// listeners.
		final Bundle bundle = intent
				.getBundleExtra(Intent.EXTRA_INTENT);
		if (bundle != null) {
			info = (ContentImageLogInfo)bundle
					.getSerializable("ContentImageLogInfo");
			isFavorite = bundle.getBoolean("isFavorite");
			if (info != null) {
				ImageView contentImage = (ImageView) this
						.findViewById(R.id.contentImage);
				try {
					// createFromPath gives null when the file can't be decoded, leaving the image
					// view empty.
					Drawable drawable = Drawable.createFromPath(info.getImagePath());
					contentImage.setImageDrawable(drawable);
				} catch (Exception e){
					
				}
				ImageButton btShare = (ImageButton) this.findViewById(R.id.btShare);
				btShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent shareIntent = createShareIntent(info.getImagePath());
						startActivity(shareIntent);
					}
				});
				ImageButton btFavorite = (ImageButton) this.findViewById(R.id.btAddFavorite);
				// Result 2 is the default, meaning no favorite change; both branches replace it
				// with 1 before finish, so the caller gets 1 only after a successful insert or
				// delete.
				setResult(2);
				if(isFavorite) {
					Drawable drawable = getResources().getDrawable(R.drawable.bt_remove_favorite);
					btFavorite.setImageDrawable(drawable);
					btFavorite.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DatabaseHelper dbHelper = new DatabaseHelper(ShareDialog.this);
							long id = dbHelper.deleteContentImageFavoriteInfo(info);
							// A return of -1 counts as failure; the dialog then stays open with no
							// message.
							if(id != -1) {
								setResult(1);
								Toast.makeText(ShareDialog.this, "Remove favorite complete.", Toast.LENGTH_SHORT).show();
								finish();
								Intent itemintent = new Intent(ShareDialog.this,HelloKittyMyBox.class);
								startActivity(itemintent);
							}
						}
					});
				} else {
					btFavorite.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DatabaseHelper dbHelper = new DatabaseHelper(ShareDialog.this);
							long id = dbHelper.insertContentImageFavoriteInfo(info);
							// An insert returning -1 is reported as an already existing favorite,
							// and the dialog closes with the result still 2.
							if(id != -1) {
								setResult(1);
								Toast.makeText(ShareDialog.this, "Add favorite complete.", Toast.LENGTH_SHORT).show();
								finish();
								Intent itemintent = new Intent(ShareDialog.this,HelloKittyMyBox.class);
								startActivity(itemintent);
							} else {
								Toast.makeText(ShareDialog.this, "Favorite already exists.", Toast.LENGTH_SHORT).show();	
								finish();
							}
						}
					});
				}
			}
		}
	}
	
	private Intent createShareIntent(String pathToImage) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		shareIntent.setType("image/*");
		Uri uri = Uri.fromFile(new File(pathToImage));
		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		return shareIntent;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without inflating a menu leaves the options menu with no items.
		return true;
	}

}
