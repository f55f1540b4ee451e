/*
 * Drives a sticker download against a local store server and checks the files on external storage,
 * the DatabaseHelper logs and notification id 1. One test follows the whole path up to opening
 * MyStickerDetailPage from the completion notification. Another runs DownloadContentLoader on its
 * own, a third points the download service at an address whose reply does not decrypt, and the
 * last uses its own catalogue to check that names leading out of the store folder are not written.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;
import com.telbetra.android.hellokittystore.info.ContentLogInfo;
import com.telbetra.android.hellokittystore.loader.DownloadContentLoader;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

import storestub.StoreServer;

public class DownloadTest extends StoreTestBase {

	@Test
	public void downloadSavesThePackageLogsItAndReportsCompletion() throws Exception {
		HelloKittyStickerDetailPage page = openSticker("Happy Birthday");
		download(page);

		// Files are saved under HelloKittyStore/<title> on external storage, so a package titled
		// Happy Birthday uses this folder.
		File folder = new File(Environment.getExternalStorageDirectory(), "HelloKittyStore/Happy Birthday");
		// The preview is saved as <package id>.preview, here 102.preview.
		assertTrue(new File(folder, "102.preview").length() > 0);
		ArrayList<ContentLogInfo> packages = db.getAllContentLog();
		assertEquals(1, packages.size());
		assertEquals("Happy Birthday", packages.get(0).getTitle());
		ArrayList<ContentImageLogInfo> images = db.getContentImageLogByPackageId("102");
		// Package 102 has eight images, each saved as <name>.png with its absolute path in
		// image_path.
		assertEquals(8, images.size());
		for (ContentImageLogInfo image : images) {
			assertTrue(new File(folder, image.getImageName() + ".png").length() > 0);
			assertEquals(new File(folder, image.getImageName() + ".png").getAbsolutePath(), image.getImagePath());
		}
		Notification progress = notification();
		// During the download, id 1 uses the custom progress layout; after idle() the same id
		// carries the completion notice.
		assertEquals(R.layout.download_progress, progress.contentView.getLayoutId());

		idle();
		Notification done = notification();
		assertEquals("Download Complete.", done.extras.getString(Notification.EXTRA_TITLE));
		Intent[] opened = shadowOf(done.contentIntent).getSavedIntents();
		// The last intent saved in the notification's PendingIntent is the one that opens
		// MyStickerDetailPage.
		Intent open = opened[opened.length - 1];
		MyStickerDetailPage myPage = Robolectric.buildActivity(MyStickerDetailPage.class, open).setup().get();
		// A grid of all eight logged images shows that the intent carries the package's
		// ContentLogInfo with id 102.
		assertEquals(8, ((GridView) myPage.findViewById(R.id.gridview)).getCount());
	}

	@Test
	public void contentLoaderSavesThePackageOffTheMainThread() throws Exception {
		HelloKittyStickerDetailPage page = openSticker("Happy Birthday");
		DownloadContentLoader loader = new DownloadContentLoader();
		loader.activity = page;
		// Its HTTP client takes no proxy settings, so the feed's address names the stand-in itself.
		String feed = db.getDownloadLogByPackageId("102").getUrlToken()
				.replace("store-api.example", "127.0.0.1:" + System.getProperty("http.proxyPort"));
		// get() returns when the background work ends, before the main thread runs onPostExecute.
		loader.execute(feed).get();
		// The rows are present as soon as get() returns, which shows they are written in the
		// background step and not in onPostExecute.
		assertEquals(8, db.getContentImageLogByPackageId("102").size());
	}

	@Test
	public void feedThatFailsToDecryptAnswers101() throws Exception {
		HelloKittyStickerDetailPage page = openSticker("Happy Birthday");
		Intent intent = new Intent(page, DownloadService.class);
		// A themes address is used in place of a package feed.
		intent.putExtra("urlpath", "http://themes.example/android/HelloKittyHome/themes.xml");
		// Results are reported to the page's handler through this Messenger.
		intent.putExtra("MESSENGER", new android.os.Messenger(page.handler));
		// onHandleIntent is called directly, so the work runs on the test thread instead of the
		// service's worker.
		Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
		idle();

		// The failure is shown under the same title as an already downloaded package, and nothing
		// reaches the content log.
		assertEquals("Download already, Please check in My Sticker.",
				notification().extras.getString(Notification.EXTRA_TITLE));
		assertTrue(db.getAllContentLog().isEmpty());
	}

	@Test
	public void feedNamesLeadingOutsideTheStoreFolderAreNotWritten() throws Exception {
		store.stop();
		File catalogue = File.createTempFile("catalogue", ".txt");
		FileWriter writer = new FileWriter(catalogue);
		// Package 201's title climbs two folders up, and package 202 has one image name out of
		// eight that climbs three.
		writer.write("package|201|../../Escaped|$0.00|true|Out of the folder.|a,b,c,d,e,f,g,h\n"
				+ "package|202|Inside|$0.00|true|One name leaves.|a,b,c,d,e,f,g,../../../h\n");
		writer.close();
		store = StoreServer.startAsProxy(catalogue.getPath());

		// The whole package is refused: no folder appears outside storage, and neither a content
		// log nor any image rows are written.
		download(openSticker("../../Escaped"));
		File outside = Environment.getExternalStorageDirectory().getParentFile();
		assertFalse(new File(outside, "Escaped").exists());
		assertTrue(db.getAllContentLog().isEmpty());
		assertTrue(db.getContentImageLogByPackageId("201").isEmpty());

		download(openSticker("Inside"));
		// Seven of 202's eight images are kept; only ../../../h is dropped, and no h.png appears
		// beside the storage root.
		assertEquals(7, db.getContentImageLogByPackageId("202").size());
		assertFalse(new File(outside, "h.png").exists());
	}

	/**
	 * Both the progress and the completion notices use id 1, so this returns whichever was posted
	 * last.
	 */
	Notification notification() {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(manager).getNotification(1);
	}
}
