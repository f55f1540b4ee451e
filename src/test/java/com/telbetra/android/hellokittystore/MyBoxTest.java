/*
 * Downloads package 102, then marks one of its images as a favourite straight in the database, and
 * opens My Box from the launcher screen. My Box must show one favourite on page 0 and one package
 * on page 1. Its tab strip and its pager must follow each other in both directions. Tapping the
 * favourite opens ShareDialog in favourite mode for that image's path, and tapping the package
 * opens its MyStickerDetailPage.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telbetra.android.hellokittystore.info.ContentImageLogInfo;
import com.telbetra.android.hellokittystore.info.ContentLogInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MyBoxTest extends StoreTestBase {

	@Test
	public void myBoxPagesFavoritesAndPackages() throws Exception {
		download(openSticker("Happy Birthday"));
		// Index 2 is the third image logged for the package; it becomes the only favourite, so the
		// favourites grid should hold exactly one cell.
		db.insertContentImageFavoriteInfo(db.getContentImageLogByPackageId("102").get(2));
		idle();
		// download and idle can leave started intents queued; clearing them makes next below read
		// the My Box intent from the menu tap.
		shadowOf(app).clearNextStartedActivities();

		HelloKittyStore home = Robolectric.buildActivity(HelloKittyStore.class).setup().get();
		click(home, R.id.menuMybox);
		HelloKittyMyBox box = next(HelloKittyMyBox.class);
		waitForLoaders();
		ViewPager pager = (ViewPager) box.findViewById(R.id.viewPager);
		// The tab buttons are the children of the scroll view's single LinearLayout, and the test
		// takes them in page order: child 1 is the tab of page 1.
		LinearLayout tabs = (LinearLayout) ((HorizontalScrollView) box.findViewById(R.id.menu_scroll_view)).getChildAt(0);
		// page() reads pager children by index, so this relies on both pages being attached as
		// children in position order.
		GridView favorites = (GridView) page(box, 0).findViewById(R.id.gridview);
		ListView packages = (ListView) page(box, 1).findViewById(R.id.list_content);
		assertEquals(1, favorites.getCount());
		assertEquals(1, packages.getCount());
		assertTrue(tabs.getChildAt(0).isSelected());

		// A tab click moves the pager and moves the selection, and setCurrentItem below must move
		// the selection back; the sync is checked in both directions.
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(1).isSelected());
		assertFalse(tabs.getChildAt(0).isSelected());
		pager.setCurrentItem(0);
		assertTrue(tabs.getChildAt(0).isSelected());

		tapItem(favorites, 0);
		Intent share = shadowOf(app).getNextStartedActivity();
		assertEquals(ShareDialog.class.getName(), share.getComponent().getClassName());
		Bundle b = share.getBundleExtra(Intent.EXTRA_INTENT);
		assertTrue(b.getBoolean("isFavorite"));
		assertEquals(db.getAllContentImageFavorite().get(0).getImagePath(),
				((ContentImageLogInfo) b.getSerializable("ContentImageLogInfo")).getImagePath());

		tapItem(packages, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MyStickerDetailPage.class.getName(), open.getComponent().getClassName());
		assertEquals("102", ((ContentLogInfo) open.getBundleExtra(Intent.EXTRA_INTENT).getSerializable("ContentLogInfo")).getPackageId());
	}
}
