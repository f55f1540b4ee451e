/*
 * Opens the themes screen from the launcher screen and reads the grid on its first pager page. The
 * first test checks the three theme names and the first cell's image and name. Tapping a theme
 * opens its store listing through a market URI. When no activity can take that URI, the app must
 * fall back to the https Play web page; the second test checks this by registering only a browser.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;

import com.telbetra.android.hellokittystore.info.ThemePageInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ThemesTest extends StoreTestBase {

	GridView openThemes() throws Exception {
		HelloKittyStore home = Robolectric.buildActivity(HelloKittyStore.class).setup().get();
		click(home, R.id.menuThemes);
		ThemeActivity themes = next(ThemeActivity.class);
		waitForLoaders();
		// The grid sits inside page 0 of the pager, read as the pager's first child.
		return (GridView) ((ViewPager) themes.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.gridview);
	}

	@Test
	public void themesShowNameAndImageAndOpenTheStoreApp() throws Exception {
		final GridView grid = openThemes();
		assertEquals(3, grid.getCount());
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < grid.getCount(); i++) {
			names.add(((ThemePageInfo) grid.getItemAtPosition(i)).getName());
		}
		assertEquals(new HashSet<String>(Arrays.asList("Pink Room", "Starry Night", "Strawberry")), names);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until all three cells exist and the first one's image has loaded on the
				// app's threads before its text is checked.
				return grid.getChildCount() == 3
						&& ((ImageView) grid.getChildAt(0).findViewById(R.id.txtImage)).getDrawable() != null;
			}
		});
		ThemePageInfo first = (ThemePageInfo) grid.getItemAtPosition(0);
		assertEquals(first.getName(), text(grid.getChildAt(0), R.id.txtName));

		tapItem(grid, 0);
		Intent market = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		// content_url holds the app id that is put after details?id= in the market URI.
		assertEquals(Uri.parse("market://details?id=" + first.getContent_url()), market.getData());
	}

	@Test
	public void themeWithoutAStoreAppOpensTheWebPage() throws Exception {
		GridView grid = openThemes();
		// With activity checking on, starting an intent that no activity resolves throws
		// ActivityNotFoundException, as on a device. No activity is registered for market: URIs,
		// so the app must catch this and use the web URL.
		shadowOf(app).checkActivities(true);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.Browser"));
		// The made-up browser accepts only VIEW with an https scheme and the default category, so
		// the web intent can resolve while the market one still fails.
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "browser.Browser"), web);

		tapItem(grid, 1);
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.parse("https://play.google.com/store/apps/details?id="
				+ ((ThemePageInfo) grid.getItemAtPosition(1)).getContent_url()), page.getData());
	}
}
