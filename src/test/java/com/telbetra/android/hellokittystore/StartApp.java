/*
 * Brings up the app by itself and saves one picture of its first screen. It starts the store
 * server, gives the device an ANDROID_ID, and resolves the launcher activity from the manifest
 * rather than naming a class. It then builds that activity until visible, draws its decor view
 * into a bitmap and writes it as PNG. The server is stopped only after the file is written.
 */
package com.telbetra.android.hellokittystore;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import storestub.StoreServer;

/**
 * The start, not a test (Surefire's default includes skip it): `mvn test -Dtest=StartApp` brings
 * up the store stand-in, points the app at it, launches the manifest's MAIN/LAUNCHER activity
 * under Robolectric and saves a screenshot of its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The server must be up before any screen is built, since the launcher screen may start
		// loading as soon as it is set up.
		StoreServer store = StoreServer.startAsProxy("stubs/store/catalogue.txt");
		Context context = RuntimeEnvironment.getApplication();
		// The app reads the device id from ANDROID_ID, so it is set before the first screen
		// exists.
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "start-device");
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Taking the class from the launch intent means a change to the manifest's launcher moves
		// this run along with it.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// visible() attaches the window and lays it out. Without it the decor view keeps zero
		// size, and createBitmap would reject the width and height.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

		View screen = activity.getWindow().getDecorView();
		// Native graphics mode lets draw fill this bitmap with real pixels, which the PNG then
		// holds.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		store.stop();
		System.out.println("Started " + launcher.getName() + "; screenshot: " + file.getAbsolutePath());
	}
}
