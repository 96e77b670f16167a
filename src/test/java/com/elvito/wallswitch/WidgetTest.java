/*
 * Drives the home-screen switch widget under Robolectric. Before each test, one picture is written
 * to a temporary folder, which is served as the media store, and two widgets are placed. Every tap
 * goes to the second widget, and the test then reads the toasts the app showed. A tap clicks the
 * widget's button and then calls Host.idle, so each toast check comes after the tap's queued work.
 * The first test checks that, after Host.launch, a tap starts a switch that ends with a wallpaper
 * set. The second checks three refusals in turn: before Host.launch, with no enabled folders, and
 * while a switch is still running.
 */
package com.elvito.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.graphics.Color;
import android.widget.Button;

import com.elvito.wallswitch.model.WallpaperManager;
import com.elvito.wallswitch.settings.FileSystemSettings.Bucket;
import com.elvito.wallswitch.settings.Settings;
import com.elvito.wallswitch.stubs.MediaStoreStandIn;
import com.elvito.wallswitch.view.SwitchWidget;

import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Each test gets a fresh empty folder, which is removed afterwards, so pictures never carry
	 * over from one test to the next.
	 */
	@Rule
	public TemporaryFolder pictures = new TemporaryFolder();

	private final Application app = Host.app();
	private MediaStoreStandIn mediaStore;
	/**
	 * This is the id of the second of the two placed widgets, and button() finds its view by it.
	 */
	private int widget;

	@Before
	public void placeTheWidget() throws Exception {
		// Writes a single 64x48 red picture in a Camera folder, so a switch has exactly one
		// picture to choose.
		Host.picture(pictures.getRoot(), "Camera/a.png", 64, 48, Color.RED);
		mediaStore = MediaStoreStandIn.install(pictures.getRoot());
		// Two widgets on the home screen: the taps go to the second.
		widget = shadowOf(AppWidgetManager.getInstance(app)).createWidgets(SwitchWidget.class, R.layout.switchwidget_portrait, 2)[1];
	}

	@Test
	public void tapSwitchesTheWallpaper() {
		Host.launch();
		assertEquals(app.getString(R.string.widget_btnText), button().getText());

		tap();

		assertTrue(ShadowToast.showedToast(app.getString(R.string.widget_toast_start)));
		// The stop toast arrives after tap() has already returned, so the test polls for it
		// instead of asserting straight away.
		Host.waitFor(() -> app.getString(R.string.widget_toast_stop).equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(Host.wallpaper());
	}

	@Test
	public void tapIsRefusedBeforeTheUpgradeWithoutFoldersAndDuringASwitch() throws Exception {
		tap();
		assertEquals(app.getString(R.string.widget_toast_needs_upgrade), ShadowToast.getTextOfLatestToast());

		Host.launch();
		Settings settings = new Settings(app);
		// The folders are kept so they can be put back before the in-progress case.
		List<Bucket> folders = settings.FileSystemSettings.getEnabledBuckets();
		settings.FileSystemSettings.setEnabledBuckets(new LinkedList<Bucket>());
		tap();
		assertEquals(app.getString(R.string.widget_toast_nofolders), ShadowToast.getTextOfLatestToast());

		settings.FileSystemSettings.setEnabledBuckets(folders);
		synchronized (mediaStore) {
			tap();
			Host.waitFor(WallpaperManager::isLocked);
			tap();
			assertEquals(app.getString(R.string.widget_toast_inprogress), ShadowToast.getTextOfLatestToast());
		}
		// Leaving the block releases the query. The test then waits for that switch to end, so it
		// does not outlive the test.
		Host.waitFor(() -> app.getString(R.string.widget_toast_stop).equals(ShadowToast.getTextOfLatestToast()));
	}

	private Button button() {
		return (Button) shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widget).findViewById(R.id.widget_btnSwitchNow);
	}

	/**
	 * Clicks the button and then calls Host.idle before any toast is read.
	 */
	private void tap() {
		button().performClick();
		Host.idle();
	}
}
