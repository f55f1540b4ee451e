/*
 * Shows the store's main menu and wires three image buttons. They open the sticker list, the
 * user's box and the theme screen.
 */
package com.telbetra.android.hellokittystore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class HelloKittyStore extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello_kitty_store);

		// Click MenuSticker, Redirect to HelloKittySticker Activity
		final ImageButton menuSticker = (ImageButton) findViewById(R.id.menuSticker);
		// Each tap starts a new activity with a plain explicit intent and no extras. This menu is
		// not finished, so Back from the opened screen returns here.
		menuSticker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(HelloKittyStore.this, HelloKittySticker.class);
				startActivity(itemintent);
			}
		});

		// Click MenuMybox, Redirect to HelloKittyMyBox Activity
		final ImageButton menuMyBox = (ImageButton) findViewById(R.id.menuMybox);
		menuMyBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(HelloKittyStore.this, HelloKittyMyBox.class);
				startActivity(itemintent);
			}
		});

		// Click MenuThemes, Redirect to Theme Activity
		final ImageButton menuThemes = (ImageButton) findViewById(R.id.menuThemes);
		menuThemes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itemintent = new Intent(HelloKittyStore.this, ThemeActivity.class);
				startActivity(itemintent);
			}
		});
	}

}
