/*
 * Gives each test a running store server and device state like a phone's, plus helpers that move
 * between screens the way the app does. Before each test it starts the server, sets ANDROID_ID and
 * opens the app database; after each test it stops the server. Navigation always goes through
 * next: a helper triggers a screen change, and next builds the screen from the oldest started
 * intent not yet read. Because loading runs off the main thread, helpers poll the main looper
 * until progress dialogs close or a condition holds.
 */
package com.telbetra.android.hellokittystore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telbetra.android.hellokittystore.db.DatabaseHelper;
import com.telbetra.android.hellokittystore.info.MainPageInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import storestub.StoreServer;

/**
 * Runs the app as a device would: the store stand-in up and the proxy settings pointing at it,
 * the device's ANDROID_ID set, screens built from the intents the app sends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestBase {
	/**
	 * The ANDROID_ID every test device reports; tests pass it to database lookups keyed by device.
	 */
	static final String DEVICE_ID = "test-device";
	Application app;
	StoreServer store;
	/**
	 * Opened on the same Application as the screens, so it reads and writes the rows the app
	 * itself uses.
	 */
	DatabaseHelper db;

	@Before
	public void startStore() throws Exception {
		// Started first, so no screen can try to reach the store before the proxy settings point
		// at this server.
		store = StoreServer.startAsProxy("stubs/store/catalogue.txt");
		app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
		db = new DatabaseHelper(app);
	}

	@After
	public void stopStore() {
		store.stop();
	}

	/**
	 * Runs every task already posted to the main looper, including results that background threads
	 * have handed back.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, while the app's threads work. */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Each round runs queued main-thread work, checks the condition, then sleeps 10 ms to let
		// other threads progress. 1500 rounds give at least about 15 seconds before the test
		// fails.
		for (int i = 0; i < 1500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** Waits until every loader's progress dialog is gone. */
	static void waitForLoaders() throws Exception {
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Returns true at once when no progress dialog was ever shown, so calling it on a
				// screen without loaders costs one round.
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog instanceof ProgressDialog && dialog.isShowing()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	/** Builds the activity from the intent the app started last, checking its class. */
	<T extends Activity> T next(Class<T> screen) {
		// Intents come oldest first. Stale intents left from earlier steps make the class check
		// fail, which is why callers clear the queue before the step they check.
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building from the app's own intent hands the screen the same extras it would get on a
		// device.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The sticker list, opened from the launcher screen and loaded. */
	HelloKittySticker openList() throws Exception {
		HelloKittyStore home = Robolectric.buildActivity(HelloKittyStore.class).setup().get();
		click(home, R.id.menuSticker);
		HelloKittySticker list = next(HelloKittySticker.class);
		waitForLoaders();
		return list;
	}

	/** The sticker page of the package with this title, opened from the list, its loaders done. */
	HelloKittyStickerDetailPage openSticker(String title) throws Exception {
		// openList has already waited for the catalogue to load. Titles are matched against
		// getTitle, with plain spaces, and a missing title fails with AssertionError.
		ListView list = (ListView) openList().findViewById(R.id.list_content);
		for (int i = 0; i < list.getCount(); i++) {
			if (title.equals(((MainPageInfo) list.getItemAtPosition(i)).getTitle())) {
				tapItem(list, i);
				HelloKittyStickerDetailPage page = next(HelloKittyStickerDetailPage.class);
				waitForLoaders();
				return page;
			}
		}
		throw new AssertionError("no " + title);
	}

	/** Taps the page's download button and runs the download service it starts, as the device would. */
	DownloadService download(HelloKittyStickerDetailPage page) throws Exception {
		click(page, R.id.btPurchase);
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		// The service is created and its handler called directly on the test thread. This way the
		// download finishes before download returns, rather than on a worker thread.
		DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
		service.onHandleIntent(intent);
		return service;
	}

	/** The page of the downloaded package, opened from My Box as a user would. */
	MyStickerDetailPage openMySticker() throws Exception {
		download(openSticker("Happy Birthday"));
		// Runs the work the download posted back to the main thread, such as database updates and
		// messages, before My Box reads them.
		idle();
		// The download can leave started intents queued; clearing them lets next read the intent
		// from the package tap.
		shadowOf(app).clearNextStartedActivities();
		HelloKittyMyBox box = Robolectric.buildActivity(HelloKittyMyBox.class).setup().get();
		waitForLoaders();
		// Page 1 is the package list; the only downloaded package sits at index 0.
		tapItem((ListView) page(box, 1).findViewById(R.id.list_content), 0);
		return next(MyStickerDetailPage.class);
	}

	/** The My Box page at this position. */
	static View page(HelloKittyMyBox box, int position) {
		// Reads the pager's children by index, so both pages must be attached and in page order; a
		// page outside the pager's kept range is not a child.
		return ((ViewPager) box.findViewById(R.id.viewPager)).getChildAt(position);
	}

	static String text(Activity activity, int id) {
		// Searches the whole window, so ids in any part of the screen's layout are found.
		return text(activity.getWindow().getDecorView(), id);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void tapItem(AdapterView<?> list, int position) {
		// Passes no view and uses the position as the id, which is enough for listeners that read
		// only the position or the adapter item.
		list.performItemClick(null, position, position);
	}

	static int background(Button button) {
		// Gives the resource id the background drawable was made from, so tests compare it with
		// R.drawable values instead of comparing drawables.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}
}
