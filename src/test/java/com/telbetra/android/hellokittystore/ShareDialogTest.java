/*
 * Opens ShareDialog the way the app does: from a tap on the first image of downloaded package 102.
 * The tests then check three actions. Sharing sends that image file. Adding a favourite stores it,
 * answers 1 and opens My Box, while adding the same image twice is refused with 2. A favourite
 * opened again from My Box shows the remove button and deletes the favourite.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShareDialogTest extends StoreTestBase {

	/** The share dialog of the package's first image, opened from its page. */
	Intent shareIntent() throws Exception {
		// The intent is only returned, not built, so each test can build one or more dialogs from
		// the same extras.
		MyStickerDetailPage page = openMySticker();
		tapItem((GridView) page.findViewById(R.id.gridview), 0);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void dialogSharesTheImageFileAndAddsAFavorite() throws Exception {
		Intent intent = shareIntent();
		ShareDialog dialog = Robolectric.buildActivity(ShareDialog.class, intent).setup().get();
		assertNotNull(((ImageView) dialog.findViewById(R.id.contentImage)).getDrawable());
		String path = db.getContentImageLogByPackageId("102").get(0).getImagePath();

		click(dialog, R.id.btShare);
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// EXTRA_STREAM must be the file URI of the path stored in the image log, not a content
		// URI.
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));

		click(dialog, R.id.btAddFavorite);
		assertEquals("Add favorite complete.", ShadowToast.getTextOfLatestToast());
		assertEquals(path, db.getAllContentImageFavorite().get(0).getImagePath());
		// Result 1 is what makes MyStickerDetailPage close after the dialog. The next line checks
		// the dialog also starts My Box.
		assertEquals(1, shadowOf(dialog).getResultCode());
		assertTrue(dialog.isFinishing());
		next(HelloKittyMyBox.class);
	}

	@Test
	public void favoriteAddedTwiceIsRefused() throws Exception {
		Intent intent = shareIntent();
		click(Robolectric.buildActivity(ShareDialog.class, intent).setup().get(), R.id.btAddFavorite);
		// Both dialogs come from the same intent, so the second adds the same image path and must
		// be refused.
		ShareDialog second = Robolectric.buildActivity(ShareDialog.class, intent).setup().get();
		click(second, R.id.btAddFavorite);
		assertEquals("Favorite already exists.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, shadowOf(second).getResultCode());
		// The refusal must also leave the database unchanged, with only the first favourite
		// stored.
		assertEquals(1, db.getAllContentImageFavorite().size());
	}

	@Test
	public void favoriteDialogRemovesTheFavorite() throws Exception {
		Intent intent = shareIntent();
		click(Robolectric.buildActivity(ShareDialog.class, intent).setup().get(), R.id.btAddFavorite);
		// The first add started My Box, so the favourite is opened from there as a user would,
		// which gives the dialog its favourite-mode extras.
		HelloKittyMyBox box = next(HelloKittyMyBox.class);
		waitForLoaders();
		tapItem((GridView) page(box, 0).findViewById(R.id.gridview), 0);
		ShareDialog dialog = next(ShareDialog.class);
		ImageButton button = (ImageButton) dialog.findViewById(R.id.btAddFavorite);
		// In favourite mode the add button is drawn from bt_remove_favorite, and the same button
		// removes the favourite.
		assertEquals(R.drawable.bt_remove_favorite, shadowOf(button.getDrawable()).getCreatedFromResId());

		button.performClick();
		assertEquals("Remove favorite complete.", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getAllContentImageFavorite().isEmpty());
		assertEquals(1, shadowOf(dialog).getResultCode());
	}
}
