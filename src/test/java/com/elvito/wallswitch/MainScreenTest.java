/*
 * Exercises the main screen with pictures written to a temporary folder and registered through
 * MediaStoreStandIn. It covers the first start and the upgrade path, the switch-now button and its
 * guards, and the switch thread's priority. Tests launch through Host, wait on toasts, dialogs or
 * worker threads, and then read back Settings, the system wallpaper and the scheduled alarm. Where
 * a background step must be held at a known point, a test synchronizes on the object that
 * MediaStoreStandIn.install returned.
 */
package com.elvito.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.elvito.wallswitch.common.UpgradeManager;
import com.elvito.wallswitch.model.SwitchRunner;
import com.elvito.wallswitch.model.WallpaperManager;
import com.elvito.wallswitch.presenter.WallSwitchMainPresenter;
import com.elvito.wallswitch.settings.FileSystemSettings.Bucket;
import com.elvito.wallswitch.settings.Settings;
import com.elvito.wallswitch.stubs.MediaStoreStandIn;
import com.elvito.wallswitch.view.WallSwitchMain;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	@Rule
	public TemporaryFolder pictures = new TemporaryFolder();

	@Test
	public void firstStartEnablesEveryFolderAndShowsTheDarkenedWallpaper() throws Exception {
		Host.picture(pictures.getRoot(), "Camera/a.png", 8, 8, Color.RED);
		Host.picture(pictures.getRoot(), "Trips/b.png", 8, 8, Color.BLUE);
		MediaStoreStandIn.install(pictures.getRoot());

		WallSwitchMain main = Host.launch();

		// Index 0 is the first dialog shown since launch, the install progress.
		assertEquals(main.getString(R.string.main_performinginstall), shownProgressMessage(0));
		// Every folder that holds a picture is enabled on a first start, with no choice made by
		// the user.
		assertEquals(Arrays.asList("Camera", "Trips"), enabledFolders(main));
		assertEquals("2.0.0", UpgradeManager.getCurrentVersion(main));
		Drawable background = main.findViewById(R.id.main_layout).getBackground();
		// The background is expected darkened by a dark-grey DARKEN filter and scaled to the
		// display width.
		assertEquals(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.DARKEN), background.getColorFilter());
		assertEquals(displayWidth(main), ((BitmapDrawable) background).getBitmap().getWidth());
		// Nothing has been switched yet, so the label ends in a bare space after its prefix.
		assertEquals(main.getString(R.string.main_currentlyshowing) + " ", label(main));
	}

	@Test
	public void turningTheScreenDuringTheFirstStartShowsTheWaitOnTheNewScreen() throws Exception {
		Host.picture(pictures.getRoot(), "Camera/a.png", 8, 8, Color.RED);
		MediaStoreStandIn mediaStore = MediaStoreStandIn.install(pictures.getRoot());
		// Cleared by hand because this test builds the activity itself rather than going through
		// Host.launch.
		ReflectionHelpers.setStaticField(WallSwitchMain.class, "mPresenter", null);
		ActivityController<WallSwitchMain> screen = Robolectric.buildActivity(WallSwitchMain.class);

		// The install step waits at the media store until the screen has turned.
		synchronized (mediaStore) {
			screen.setup().recreate();
			// setup runs the activity through resume, and recreate replaces it while the install
			// step is still held. The progress dialog must then belong to the new instance,
			// reached through the dialog's wrapping context.
			assertSame(screen.get(), ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		}
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The turned screen started the install step again; let both finish.
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (Arrays.toString(thread.getValue()).contains(WallSwitchMainPresenter.class.getName())) {
				thread.getKey().join();
			}
		}
		// Two install runs must still leave exactly one enabled folder.
		assertEquals(Arrays.asList("Camera"), enabledFolders(screen.get()));
	}

	@Test
	public void switchNowSetsAFittedPictureAndRestartsTheAlarm() throws Exception {
		File picture = Host.picture(pictures.getRoot(), "Camera/wide.png", 640, 480, Color.RED);
		MediaStoreStandIn.install(pictures.getRoot());
		WallSwitchMain main = Host.launch();
		Settings settings = new Settings(main);
		settings.setServiceState(true);
		// 0 days, 1 hour, 0 minutes, which the alarm checks below expect as 3600000 ms.
		settings.setSwitchInterval(0, 1, 0);
		long start = System.currentTimeMillis();

		main.findViewById(R.id.main_btnSwitchNow).performClick();

		// Index 1, because the install progress from launch holds index 0.
		assertEquals(main.getString(R.string.switch_progressbar_text), shownProgressMessage(1));
		Host.waitFor(() -> main.getString(R.string.main_switchedtoast).equals(ShadowToast.getTextOfLatestToast()));
		Bitmap wallpaper = Host.wallpaper();
		assertEquals(displayWidth(main), wallpaper.getWidth());
		// Auto letterboxes a 4:3 picture on a tall screen: black above, the picture across the middle.
		assertEquals(Color.BLACK, wallpaper.getPixel(10, 10));
		// Pixel (10, 10) lies in the black band at the top, and the middle row at height / 2 lies
		// inside the picture.
		assertEquals(Color.RED, wallpaper.getPixel(10, wallpaper.getHeight() / 2));
		assertEquals(main.getString(R.string.main_currentlyshowing) + " wide.png", label(main));
		assertEquals(picture.getPath(), settings.FileSystemSettings.getCurrentWallpaper());
		assertEquals(Arrays.asList(picture.getPath()), settings.FileSystemSettings.getPastImages());
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
		assertEquals(3600000, alarm.interval);
		// Must fall within 5000 ms of one hour after the click, which allows for the time the test
		// takes.
		assertEquals(start + 3600000, alarm.triggerAtTime, 5000);
	}

	@Test
	public void switchNowWithNoFolderEnabledOnlyWarns() throws Exception {
		MediaStoreStandIn.install(pictures.getRoot());
		WallSwitchMain main = Host.launch();

		main.findViewById(R.id.main_btnSwitchNow).performClick();

		assertEquals(main.getString(R.string.widget_toast_nofolders), ShadowToast.getTextOfLatestToast());
		assertNull(Host.wallpaper());
	}

	@Test
	public void switchNowWhileASwitchRunsIsRefused() throws Exception {
		Host.picture(pictures.getRoot(), "Camera/a.png", 8, 8, Color.RED);
		MediaStoreStandIn mediaStore = MediaStoreStandIn.install(pictures.getRoot());
		WallSwitchMain main = Host.launch();

		// The running switch waits at the media store until the second press has been answered.
		synchronized (mediaStore) {
			main.findViewById(R.id.main_btnSwitchNow).performClick();
			// Waiting for the lock makes sure the first switch holds it before the second press,
			// so the refusal comes from the lock and not from timing.
			Host.waitFor(WallpaperManager::isLocked);
			main.findViewById(R.id.main_btnSwitchNow).performClick();
			assertEquals(main.getString(R.string.widget_toast_inprogress), ShadowToast.getTextOfLatestToast());
		}
		// Leaving the synchronized block lets the first switch go on; its toast confirms that the
		// refused press did not stop it.
		Host.waitFor(() -> main.getString(R.string.main_switchedtoast).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void lowPriorityRunsTheSwitchThreadAtMinimumPriority() throws Exception {
		Host.picture(pictures.getRoot(), "Camera/a.png", 8, 8, Color.RED);
		MediaStoreStandIn.install(pictures.getRoot());
		Context main = Host.launch();
		new Settings(main).setLowPriorityMode(true);
		int[] priority = new int[1];

		Thread switchThread = new Thread(new SwitchRunner(new Settings(main), main, false,
				() -> priority[0] = Thread.currentThread().getPriority()));
		switchThread.start();
		switchThread.join();

		assertEquals(Thread.MIN_PRIORITY, priority[0]);
	}

	@Test
	public void openingOverAnOlderInstallMigratesItsSettingsAndShowsTheNewNotes() throws Exception {
		Host.picture(pictures.getRoot(), "Camera/a.png", 8, 8, Color.RED);
		Host.picture(pictures.getRoot(), "Trips/b.png", 8, 8, Color.GREEN);
		Host.picture(pictures.getRoot(), "Misc/c.png", 8, 8, Color.BLUE);
		MediaStoreStandIn.install(pictures.getRoot());
		Context app = Host.app();
		StringBuilder oldFolders = new StringBuilder();
		// Ids come from the current scan, so the old comma-separated list names real folders; Misc
		// is left out to show that only listed folders end up enabled.
		for (Bucket bucket : new Settings(app).FileSystemSettings.getBuckets()) {
			if (!bucket.getName().equals("Misc")) {
				oldFolders.append(bucket.getId()).append(',');
			}
		}
		// A stored version of 1.1.0 makes launch take the upgrade path instead of a first install.
		app.getSharedPreferences("version", Context.MODE_PRIVATE).edit().putString("version.current", "1.1.0").commit();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Old-style keys: separate day, hour and minute strings, a folder list and the current
		// wallpaper path, all of which the upgrade must carry over.
		prefs.edit().putString("prefTimeDay", "1").putString("prefTimeHour", "2").putString("prefTimeMin", "5")
				.putString("prefBucket", oldFolders.toString()).putString("prefCurrentWallpaper", "/sdcard/old.png").commit();

		WallSwitchMain main = Host.launch();

		assertEquals(main.getString(R.string.main_performingupgrade), shownProgressMessage(0));
		Settings settings = new Settings(main);
		assertEquals("[1, 2, 5]", Arrays.toString(settings.getSwitchIntervalParts()));
		// The old values become the parts [1, 2, 5], and the old keys must be gone.
		assertFalse(prefs.contains("prefTimeDay") || prefs.contains("prefTimeHour") || prefs.contains("prefTimeMin"));
		assertEquals(Arrays.asList("Camera", "Trips"), enabledFolders(main));
		assertEquals("/sdcard/old.png", settings.FileSystemSettings.getCurrentWallpaper());
		// 50 is expected after the upgrade even though no old key sets it.
		assertEquals(50, settings.FileSystemSettings.getImagePercentage());
		assertEquals("2.0.0", UpgradeManager.getCurrentVersion(main));
		AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.release_notes_title), shadowOf(notes).getTitle());
		// Four notes, newest first: the first item's opening line names 2.0.0, and the last item,
		// 1.5.0, is a single line ending in a newline.
		assertEquals(4, notes.getListView().getAdapter().getCount());
		assertEquals("版本 2.0.0", notes.getListView().getAdapter().getItem(0).toString().split("\n")[0]);
		assertEquals("版本 1.5.0\n", notes.getListView().getAdapter().getItem(3));
	}

	private static CharSequence shownProgressMessage(int index) {
		// Dialogs are indexed in the order they were shown during the test.
		return shadowOf((ProgressDialog) ShadowDialog.getShownDialogs().get(index)).getMessage();
	}

	private static List<String> enabledFolders(Context context) {
		List<String> names = new ArrayList<String>();
		for (Bucket bucket : new Settings(context).FileSystemSettings.getEnabledBuckets()) {
			names.add(bucket.getName());
		}
		return names;
	}

	private static String label(WallSwitchMain main) {
		return ((TextView) main.findViewById(R.id.main_txtCurrentlyShowing)).getText().toString();
	}

	private static int displayWidth(Context context) {
		// Width in pixels, expected for both the screen background and the wallpaper that is set.
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
