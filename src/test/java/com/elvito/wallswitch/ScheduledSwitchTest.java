/*
 * Covers a switch driven by the alarm: an alarm set through WallpaperManager is fired, the
 * receiver asks for WallSwitchReceiverService, and the test builds that service by hand and then
 * waits for the switch to finish. Further cases check that a failed switch starts ExceptionHandler
 * and clears every alarm, and that a boot broadcast reschedules from the stored next-switch time.
 */
package com.elvito.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import com.elvito.wallswitch.common.ExceptionHandler;
import com.elvito.wallswitch.model.WallSwitchReceiverService;
import com.elvito.wallswitch.model.WallpaperManager;
import com.elvito.wallswitch.settings.Settings;
import com.elvito.wallswitch.stubs.MediaStoreStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ScheduledSwitchTest {
	@Rule
	public TemporaryFolder pictures = new TemporaryFolder();

	private final Application app = Host.app();
	private final Settings settings = new Settings(app);
	private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

	@Before
	public void serviceOn() {
		MediaStoreStandIn.install(pictures.getRoot());
		// Every test starts with the service on; the boot test turns it off at the end to show
		// that nothing is scheduled.
		settings.setServiceState(true);
	}

	@Test
	public void alarmSwitchesThroughTheServiceAndStoresTheNextSwitch() throws Exception {
		File picture = Host.picture(pictures.getRoot(), "Camera/a.png", 64, 48, Color.RED);
		// Uses the default interval, which the later assertion expects to be 30 minutes.
		new WallpaperManager(settings, app).setAlarm(settings.getSwitchInterval());
		long start = System.currentTimeMillis();

		fireAlarmAndStartTheService();
		// Waiting for the lock to be released as well makes sure the switch has finished before
		// Settings is read.
		Host.waitFor(() -> Host.wallpaper() != null && !WallpaperManager.isLocked());

		assertEquals(picture.getPath(), settings.FileSystemSettings.getCurrentWallpaper());
		assertEquals(start + 30 * 60000, settings.getNextSwitch(), 5000);
	}

	@Test
	public void failedScheduledSwitchStopsTheAlarmAndReports() throws Exception {
		// A file with a picture's extension but text content, so decoding it fails during the
		// switch.
		Files.write(new File(pictures.newFolder("Camera"), "broken.jpg").toPath(), "not a picture".getBytes());
		new WallpaperManager(settings, app).setAlarm(settings.getSwitchInterval());

		fireAlarmAndStartTheService();
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null && alarms.getScheduledAlarms().isEmpty());

		assertEquals(ExceptionHandler.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(Host.wallpaper());
	}

	@Test
	public void bootRestoresTheAlarmAtTheStoredTimeOrAMinuteAfterAMissedOne() {
		long now = System.currentTimeMillis();
		settings.setNextSwitch(now + 3600000);
		boot();
		assertEquals(now + 3600000, alarms.getNextScheduledAlarm().triggerAtTime);

		settings.setNextSwitch(now - 1000);
		boot();
		// A stored time that has already passed is not used; the alarm is set one minute from now
		// instead, to within 5000 ms.
		assertEquals(now + 60000, alarms.getNextScheduledAlarm().triggerAtTime, 5000);

		settings.setServiceState(false);
		boot();
		assertNull(alarms.peekNextScheduledAlarm());
	}

	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idle();
	}

	/**
	 * The device's part: the alarm's broadcast reaches the receiver, which asks for the service.
	 */
	private void fireAlarmAndStartTheService() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Host.idle();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(WallSwitchReceiverService.class.getName(), service.getComponent().getClassName());
		// Robolectric only records the request to start the service, so the test takes that intent
		// and builds and starts the service itself, with start id 1.
		Robolectric.buildService(WallSwitchReceiverService.class, service).create().startCommand(0, 1);
	}
}
