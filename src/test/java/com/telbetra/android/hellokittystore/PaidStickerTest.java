/*
 * Covers the purchase button of a paid package, 101 (Kitty Picnic), against the billing helper.
 * Unpaid, a purchase leaves no purchase log, no download log and nothing on the server, and the
 * button keeps purchasing. Once the test marks the SKU paid, one click logs the purchase locally
 * and on the server with its token, stores a download URL and switches the button to download. The
 * next click then starts DownloadService with that URL.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.android.vending.billing.util.IabHelper;
import com.telbetra.android.hellokittystore.info.PurchaseLogInfo;

import org.junit.Test;

public class PaidStickerTest extends StoreTestBase {

	@Test
	public void unpaidPurchaseDownloadsNothing() throws Exception {
		HelloKittyStickerDetailPage page = openSticker("Kitty Picnic");
		Button btPurchase = (Button) page.findViewById(R.id.btPurchase);
		assertEquals(R.drawable.bt_purchase, background(btPurchase));

		btPurchase.performClick();
		waitForLoaders();
		assertNull(db.getPurchaseLogByDeviceIdAndPackageId(DEVICE_ID, "101"));
		assertNull(db.getDownloadLogByPackageId("101"));
		assertTrue(store.purchaseLogs.isEmpty());
		// A second tap still does not start the download service: without a purchase the button
		// stays on its purchase action.
		btPurchase.performClick();
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void paidPurchaseIsConsumedLoggedAndDownloads() throws Exception {
		HelloKittyStickerDetailPage page = openSticker("Kitty Picnic");
		// markPaid must come before the tap, because it only affects the next purchase flow for
		// that SKU. The productId check below shows the app asks for SKU "sticker" for this
		// package.
		IabHelper.markPaid("sticker");
		Button btPurchase = (Button) page.findViewById(R.id.btPurchase);
		btPurchase.performClick();
		waitForLoaders();

		PurchaseLogInfo purchase = db.getPurchaseLogByDeviceIdAndPackageId(DEVICE_ID, "101");
		assertEquals("sticker", purchase.getProductId());
		// The server's purchase log carries the token the billing helper created, so it must match
		// the one stored in the database.
		assertTrue(store.purchaseLogs.get(0).contains("purcToken=" + purchase.getPurchaseToken()));
		assertNotNull(db.getDownloadLogByPackageId("101").getUrlToken());
		assertEquals(R.drawable.bt_download, background(btPurchase));

		btPurchase.performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(db.getDownloadLogByPackageId("101").getUrlToken(), service.getStringExtra("urlpath"));
	}
}
