/*
 * Walks every entry of the bottom menu on each of the four screens, using a fresh screen for each
 * entry. The entry for the screen itself must be selected and leave the screen open, while any
 * other entry finishes the screen and starts its own target. Finally, each screen's back button
 * must finish it.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MenuTest extends StoreTestBase {
	static final int[] MENU = { R.id.m1, R.id.m2, R.id.m3, R.id.m4, R.id.m5 };
	/**
	 * TARGETS[i] is the screen MENU[i] opens, so entry m2 on HelloKittySticker is that screen's
	 * own. The null for m1 means its click finishes the screen and starts no activity at all.
	 */
	static final Class<?>[] TARGETS = { null, HelloKittySticker.class, ThemeActivity.class, HelloKittyMyBox.class,
			SettingsActivity.class };

	@Test
	public void bottomMenuSelectsItsOwnEntryAndOpensTheOthers() throws Exception {
		Class<?>[] screens = { HelloKittySticker.class, ThemeActivity.class, HelloKittyMyBox.class, SettingsActivity.class };
		for (Class<?> screen : screens) {
			for (int i = 0; i < MENU.length; i++) {
				Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
				waitForLoaders();
				// Drops intents the screen started while it was being built or loaded, so the
				// intent read after the click is the click's own.
				shadowOf(app).clearNextStartedActivities();
				boolean own = screen == TARGETS[i];
				assertEquals(screen + " m" + (i + 1), own, activity.findViewById(MENU[i]).isSelected());
				click(activity, MENU[i]);
				Intent started = shadowOf(app).getNextStartedActivity();
				if (own) {
					assertFalse(activity.isFinishing());
				} else {
					assertTrue(activity.isFinishing());
					// For m1 both sides are null: expected null from TARGETS[0], and started must
					// be null too. So a stray started activity fails the check as well.
					assertEquals(TARGETS[i] == null ? null : TARGETS[i].getName(),
							started == null ? null : started.getComponent().getClassName());
				}
			}
			Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class)).setup().get();
			click(activity, R.id.btBack);
			assertTrue(activity.isFinishing());
		}
	}
}
