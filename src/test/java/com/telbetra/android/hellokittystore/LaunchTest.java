/*
 * Follows the path a device takes: it resolves the manifest's launcher intent, builds that screen
 * from it, then taps its three menu buttons in turn. After each tap, next must find the expected
 * screen as the oldest started intent not yet read.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends StoreTestBase {

	@Test
	public void launcherOpensStickersMyBoxAndThemes() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(HelloKittyStore.class.getName(), launch.getComponent().getClassName());
		HelloKittyStore home = Robolectric.buildActivity(HelloKittyStore.class, launch).setup().get();

		click(home, R.id.menuSticker);
		next(HelloKittySticker.class);
		click(home, R.id.menuMybox);
		next(HelloKittyMyBox.class);
		click(home, R.id.menuThemes);
		next(ThemeActivity.class);
	}
}
