/*
 * Opens the Rainy Day page and checks its title, its price and its 8-image grid. It then shows
 * that tapping a grid image puts that image into the large preview. Images load on the app's
 * threads, so each check polls until the drawables are in place, and images are compared by one
 * pixel's colour.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics gives decoded bitmaps real pixels, which colour compares.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPageTest extends StoreTestBase {

	@Test
	public void pageShowsPreviewTitlePriceAndGridAndATappedPreviewBecomesTheBigOne() throws Exception {
		final HelloKittyStickerDetailPage page = openSticker("Rainy Day");
		assertEquals("Rainy Day", text(page, R.id.content_title));
		assertEquals("$1.99", text(page, R.id.content_price));

		final ImageView preview = (ImageView) page.findViewById(R.id.imagePreview);
		final GridView grid = (GridView) page.findViewById(R.id.gridview);
		assertEquals(8, grid.getCount());
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return preview.getDrawable() != null && grid.getChildCount() > 3
						&& ((ImageView) grid.getChildAt(3).findViewById(R.id.txtImage)).getDrawable() != null;
			}
		});
		final int cell = colour((ImageView) grid.getChildAt(3).findViewById(R.id.txtImage));
		// Cell 3 must differ from the first preview, or the wait below would pass without the tap
		// changing anything.
		assertNotEquals(cell, colour(preview));

		tapItem(grid, 3);
		// Waits until the preview shows cell 3's colour, or fails after waitUntil's time limit.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return colour(preview) == cell;
			}
		});
	}

	/**
	 * Reads pixel (1,1), so the drawable must be a BitmapDrawable at least 2 by 2 in size. Any
	 * other drawable throws ClassCastException.
	 */
	static int colour(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(1, 1);
	}
}
