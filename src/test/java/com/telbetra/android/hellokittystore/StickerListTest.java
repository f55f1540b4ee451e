/*
 * Loads the sticker list from the store server's catalogue and checks its three rows by title and
 * price, independent of row order. Tapping a row opens the detail page with that row's
 * MainPageInfo and its 8 images. With the server stopped, the list shows a network error dialog
 * instead. Its positive button finishes the screen and starts a new sticker list.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telbetra.android.hellokittystore.info.MainPageInfo;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StickerListTest extends StoreTestBase {

	@Test
	public void listShowsTheStoreCatalogueAndOpensAnItem() throws Exception {
		HelloKittySticker screen = openList();
		ListView list = (ListView) screen.findViewById(R.id.list_content);
		assertEquals(3, list.getCount());

		Map<String, String> prices = new HashMap<String, String>();
		for (int i = 0; i < list.getCount(); i++) {
			// Rows come from the adapter with no recycled view, so every row is built even when
			// the ListView has not laid all of them out.
			View row = list.getAdapter().getView(i, null, list);
			prices.put(text(row, R.id.content_title), text(row, R.id.content_price));
		}
		Map<String, String> expected = new HashMap<String, String>();
		// Row titles hold non-breaking spaces, while getTitle holds plain ones: openSticker
		// matches "Kitty Picnic" with a normal space against getTitle.
		expected.put("Kitty\u00A0Picnic", "$0.99");
		expected.put("Happy\u00A0Birthday", "Free");
		expected.put("Rainy\u00A0Day", "$1.99");
		// Comparing maps checks the title and price pairs without depending on the order the
		// server lists them.
		assertEquals(expected, prices);

		tapItem(list, 1);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(HelloKittyStickerDetailPage.class.getName(), intent.getComponent().getClassName());
		MainPageInfo info = (MainPageInfo) intent.getBundleExtra(Intent.EXTRA_INTENT).getSerializable("MainPageInfo");
		assertEquals(((MainPageInfo) list.getItemAtPosition(1)).getTitle(), info.getTitle());
		assertEquals(8, info.getImagePackage().size());
	}

	@Test
	public void unreachableStoreOffersRetryThatRestartsTheScreen() throws Exception {
		// Stopping the server before the list opens makes its load fail. The @After stop then runs
		// on a server that is already stopped.
		store.stop();
		HelloKittySticker screen = openList();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Unable to connect to the network.", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The retry's work is posted to the main looper, so it must run before the screen is seen
		// finishing and the restarted list is read.
		idle();
		assertTrue(screen.isFinishing());
		next(HelloKittySticker.class);
	}
}
