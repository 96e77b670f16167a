/*
 * Helpers shared by the Robolectric tests. picture writes real PNG files for the app to find, and
 * launch and startNext build activities the way the system would. idle and waitFor run the main
 * looper so that work posted back from background threads gets done. Tests usually call launch and
 * then waitFor a condition that a worker thread brings about.
 */
package com.elvito.wallswitch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;

import com.elvito.wallswitch.view.WallSwitchMain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: pictures on disk, the device's part of starting the app's components, and
 * waiting for the app's worker threads.
 */
public final class Host {
	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes a PNG of one colour at root/path and returns the file.
	 */
	public static File picture(File root, String path, int width, int height, int color) throws Exception {
		File file = new File(root, path);
		// Creates the folder in a path such as "Camera/a.png"; the result is ignored, so a folder
		// that already exists is fine.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * Opens the main screen as the launcher does, with a new process's static state, and waits for
	 * its install or upgrade step to finish.
	 */
	public static WallSwitchMain launch() {
		// The presenter lives in a static field; clearing it gives each launch the state of a new
		// process instead of whatever an earlier test left.
		ReflectionHelpers.setStaticField(WallSwitchMain.class, "mPresenter", null);
		WallSwitchMain main = Robolectric.buildActivity(WallSwitchMain.class).create().start().resume().get();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The dialog is captured once: if none was shown there is nothing to wait for, otherwise
		// the loop runs until the install or upgrade progress dialog is dismissed.
		waitFor(() -> progress == null || !progress.isShowing());
		return main;
	}

	/**
	 * Starts the activity that the app asked for last.
	 */
	public static <T extends Activity> T startNext(Class<T> type) {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// Builds the activity from the exact intent the app sent, so its extras reach onCreate.
		return Robolectric.buildActivity(type, intent).create().start().resume().get();
	}

	public static Bitmap wallpaper() {
		return shadowOf(WallpaperManager.getInstance(app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
	}

	public static void idle() {
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Runs the main thread's messages until the condition holds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		// After 20000 ms a condition that never comes true fails the test instead of hanging it.
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			// Sleeping gives background threads time to run, and idle then delivers what they
			// posted to the main looper.
			idle();
		}
	}
}
