/*
 * Checks what the purchase button does on a sticker that has been opened before. When all of its
 * images are already stored, it sends the user to the my box screen; when fewer are stored, it
 * starts the download again.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class DownloadAgainTest extends StoreTestBase {

	@Test
	public void stickerWithAllImagesStoredSendsToMyBox() throws Exception {
		download(openSticker("Happy Birthday"));
		idle();
		// Clears the activities started by the first download, so next(...) sees only what the
		// second tap starts.
		shadowOf(app).clearNextStartedActivities();

		HelloKittyStickerDetailPage again = openSticker("Happy Birthday");
		// Opening the sticker a second time leaves the store with a single purchase log.
		assertEquals(1, store.purchaseLogs.size());
		click(again, R.id.btPurchase);
		assertEquals("Download already, Please check in My Sticker.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		next(HelloKittyMyBox.class);
		assertTrue(again.isFinishing());
	}

	@Test
	public void stickerWithFewerImagesStoredDownloadsAgain() throws Exception {
		openSticker("Happy Birthday");
		HelloKittyStickerDetailPage again = openSticker("Happy Birthday");
		click(again, R.id.btPurchase);
		Intent service = shadowOf(app).getNextStartedService();
		// The service is given the url token of the newest download log for package 102.
		assertEquals(db.getDownloadLogByPackageId("102").getUrlToken(), service.getStringExtra("urlpath"));
	}
}
