/*
 * Opens the page of the downloaded package 102 and checks it lists all 8 stored images, the first
 * named balloon. Tapping an image opens ShareDialog in non-favourite mode for that image's path.
 * The test then feeds the page the results ShareDialog can return: result 2 leaves the page open,
 * while result 1 finishes it and passes the 1 on.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;

import org.junit.Test;

public class MyStickerPageTest extends StoreTestBase {

	@Test
	public void pageShowsStoredImagesAndOpensShareDialog() throws Exception {
		MyStickerDetailPage page = openMySticker();
		GridView grid = (GridView) page.findViewById(R.id.gridview);
		assertEquals(8, grid.getCount());
		// Runs queued main-thread work so the grid cells exist and are filled before the first
		// cell's name is read.
		idle();
		assertEquals("balloon", text(grid.getChildAt(0), R.id.txtName));

		tapItem(grid, 0);
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareDialog.class.getName(), share.getComponent().getClassName());
		Bundle b = share.getBundleExtra(Intent.EXTRA_INTENT);
		assertFalse(b.getBoolean("isFavorite"));
		assertEquals(db.getContentImageLogByPackageId("102").get(0).getImagePath(),
				((ContentImageLogInfo) b.getSerializable("ContentImageLogInfo")).getImagePath());

		// ShareDialog answers 2 when a favourite already exists and 1 after adding or removing
		// one; only the 1 closes this page.
		shadowOf(page).receiveResult(share, 2, null);
		assertFalse(page.isFinishing());
		shadowOf(page).receiveResult(share, 1, null);
		assertTrue(page.isFinishing());
		assertEquals(1, shadowOf(page).getResultCode());
	}
}
