/*
 * Opening the page of a free package already records a purchase and stores a download token,
 * before anything is tapped. The purchase, with product FREE, goes both to the app database and to
 * the store server, and the page's button then starts DownloadService with the stored URL.
 * openSticker returns only after the page's loaders have finished, so all of this is in place when
 * the checks run.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.telbetra.android.hellokittystore.info.DownloadLogInfo;
import com.telbetra.android.hellokittystore.info.PurchaseLogInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FreeStickerTest extends StoreTestBase {

	@Test
	public void freeStickerIsLoggedReportedAndStartsTheDownload() throws Exception {
		HelloKittyStickerDetailPage page = openSticker("Happy Birthday");
		assertEquals("Free", text(page, R.id.content_price));

		// Package 102 is the entry titled Happy Birthday; the lookups use the ANDROID_ID the base
		// class set, so a purchase logged under another device id would give null here.
		PurchaseLogInfo purchase = db.getPurchaseLogByDeviceIdAndPackageId(DEVICE_ID, "102");
		assertEquals("FREE", purchase.getProductId());
		assertEquals(1, store.purchaseLogs.size());
		assertTrue(store.purchaseLogs.get(0).contains("packId=102&prodId=FREE"));
		DownloadLogInfo downloadLog = db.getDownloadLogByPackageId("102");
		assertNotNull(downloadLog.getToken());
		assertTrue(downloadLog.getUrlToken().endsWith("GetPackage?token=" + downloadLog.getToken()));

		Button btPurchase = (Button) page.findViewById(R.id.btPurchase);
		assertEquals(R.drawable.bt_download, background(btPurchase));
		btPurchase.performClick();
		// The toast, the started service and its extras all come from this single click;
		// getNextStartedService takes the oldest service intent not yet read.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Start Downloading"));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals(downloadLog.getUrlToken(), service.getStringExtra("urlpath"));
		assertNotNull(service.getParcelableExtra("MESSENGER"));
	}
}
