/*
 * Tests the preferences screen opened from the main screen, with two picture folders present. It
 * covers the summaries, the service checkbox and its alarm, the interval picker, the folder list,
 * the processing choice, and the about, EULA and release-notes dialogs whose texts come from
 * assets. The helpers click preferences by key, press dialog buttons and idle the main looper, so
 * that work posted by a click has run before anything is checked.
 */
package com.elvito.wallswitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.elvito.wallswitch.common.IntervalPickerDialog;
import com.elvito.wallswitch.common.NumberPicker;
import com.elvito.wallswitch.settings.FileSystemSettings.Bucket;
import com.elvito.wallswitch.settings.Settings;
import com.elvito.wallswitch.stubs.MediaStoreStandIn;
import com.elvito.wallswitch.view.WallSwitchMain;
import com.elvito.wallswitch.view.WallSwitchPreferences;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	@Rule
	public TemporaryFolder pictures = new TemporaryFolder();

	private WallSwitchPreferences screen;
	private Settings settings;

	@Before
	public void openSettingsFromTheMainScreen() throws Exception {
		Host.picture(pictures.getRoot(), "Camera/a.png", 8, 8, Color.RED);
		Host.picture(pictures.getRoot(), "Trips/b.png", 8, 8, Color.BLUE);
		MediaStoreStandIn.install(pictures.getRoot());
		// Launching runs the install step first, which enables both folders.
		WallSwitchMain main = Host.launch();
		main.findViewById(R.id.main_btnSettings).performClick();
		screen = Host.startNext(WallSwitchPreferences.class);
		settings = new Settings(screen);
	}

	@Test
	public void settingsOpenWithTheirSummaries() {
		// The service is off after a first start, so the interval summary shows the off text.
		assertEquals(screen.getString(R.string.prefService_Off), summary("prefInterval"));
		assertEquals("Camera, Trips", summary("fs.prefBuckets"));
		assertEquals("处理方式：Auto", summary("prefProcessing"));
	}

	@Test
	public void summariesFollowTheStoredSettings() throws Exception {
		settings.setServiceState(true);
		settings.setSwitchInterval(1, 0, 5);
		// Parts before the first non-zero one are dropped: 1,0,5 keeps its zero hours, 0,2,0
		// starts at hours, and 0,0,0 shows the never text.
		assertEquals("每隔 1天 0小时 5分钟", summary("prefInterval"));
		settings.setSwitchInterval(0, 2, 0);
		assertEquals("每隔 2小时 0分钟", summary("prefInterval"));
		settings.setSwitchInterval(0, 0, 0);
		assertEquals("每隔 " + screen.getString(R.string.never_switch), summary("prefInterval"));

		settings.FileSystemSettings.setEnabledBuckets(new LinkedList<Bucket>());
		assertEquals(screen.getString(R.string.no_folders), summary("fs.prefBuckets"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		settings.setProcessingMethod("Crop");
		// Once external storage is reported removed, the no-SD text replaces the no-folders text
		// even though the list is still empty.
		assertEquals(screen.getString(R.string.prefBucket_SummaryNoSd), summary("fs.prefBuckets"));
		assertEquals("处理方式：Crop", summary("prefProcessing"));
	}

	@Test
	public void serviceCheckboxSchedulesAndCancelsTheAlarm() {
		long start = System.currentTimeMillis();
		click("prefService");

		ShadowAlarmManager alarms = shadowOf(screen.getSystemService(AlarmManager.class));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		// The first click turns the service on with the default 30 minutes, so the alarm repeats
		// every 1800000 ms.
		assertEquals(30 * 60000, alarm.interval);
		assertEquals(start + 30 * 60000, alarm.triggerAtTime, 5000);
		assertEquals(alarm.triggerAtTime, settings.getNextSwitch());
		assertEquals("每隔 30分钟", summary("prefInterval"));

		// A second click turns the service off and cancels every alarm.
		click("prefService");
		assertEquals(0, alarms.getScheduledAlarms().size());
	}

	@Test
	public void intervalPickerSetStoresTheIntervalAndReschedules() {
		settings.setServiceState(true);
		IntervalPickerDialog picker = openIntervalPicker();
		// The title mirrors the three wheels and changes as soon as one of them moves.
		assertEquals("0天 : 0小时 : 30分", shadowOf(picker).getTitle());

		stepUp((NumberPicker) picker.findViewById(R.id.hour));
		assertEquals("0天 : 1小时 : 30分", shadowOf(picker).getTitle());
		press(picker, DialogInterface.BUTTON_POSITIVE);

		assertEquals("[0, 1, 30]", Arrays.toString(settings.getSwitchIntervalParts()));
		assertEquals("每隔 1小时 30分钟", summary("prefInterval"));
		// 0 days, 1 hour, 30 minutes gives 90 × 60000 ms between alarms.
		assertEquals(90 * 60000, shadowOf(screen.getSystemService(AlarmManager.class)).peekNextScheduledAlarm().interval);
	}

	@Test
	public void intervalPickerCancelKeepsTheInterval() {
		IntervalPickerDialog picker = openIntervalPicker();
		stepUp((NumberPicker) picker.findViewById(R.id.day));
		press(picker, DialogInterface.BUTTON_NEGATIVE);

		assertEquals("[0, 0, 30]", Arrays.toString(settings.getSwitchIntervalParts()));
	}

	@Test
	public void folderListSavesTheCheckedFoldersOnClose() {
		click("fs.prefBuckets");
		AlertDialog folders = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("[Camera, Trips]", Arrays.toString(shadowOf(folders).getItems()));
		assertTrue(folders.getListView().isItemChecked(0) && folders.getListView().isItemChecked(1));

		// Item 0 unchecks Camera; the neutral button is the one that saves.
		shadowOf(folders).clickOnItem(0);
		press(folders, DialogInterface.BUTTON_NEUTRAL);
		assertEquals("Trips", summary("fs.prefBuckets"));

		// Without Close, unchecking changes nothing.
		click("fs.prefBuckets");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(again).clickOnItem(1);
		again.cancel();
		Host.idle();
		assertEquals("Trips", settings.FileSystemSettings.getEnabledBuckets().get(0).getName());
		assertEquals(1, settings.FileSystemSettings.getEnabledBuckets().size());
	}

	@Test
	public void processingChoiceIsStoredAndSummarised() {
		click("prefProcessing");
		// Item 2 is Letterbox; picking it stores the choice with no further button.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Host.idle();

		assertEquals("Letterbox", settings.getProcessingMethod());
		assertEquals("处理方式：Letterbox", summary("prefProcessing"));
	}

	@Test
	public void aboutEulaAndReleaseNotesShowTheirTexts() throws Exception {
		click("prefAbout");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("壁纸切换 2.0.0", shadowOf(about).getTitle());
		assertEquals(screen.getString(R.string.about_Message), shadowOf(about).getMessage());

		click("prefEula");
		// asset ends every line with a newline, which is the form the dialog must show.
		assertEquals(asset("EULA"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click("prefReleaseNotes");
		AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
		// Asset names of the release notes, newest first; each list item must equal the full text
		// of its asset.
		String[] versions = { "ver2_0_0", "ver1_5_2", "ver1_5_1", "ver1_5_0" };
		assertEquals(versions.length, notes.getListView().getAdapter().getCount());
		for (int i = 0; i < versions.length; i++) {
			assertEquals(asset(versions[i]), notes.getListView().getAdapter().getItem(i));
		}
	}

	private IntervalPickerDialog openIntervalPicker() {
		click("prefInterval");
		IntervalPickerDialog picker = (IntervalPickerDialog) ShadowDialog.getLatestDialog();
		// Idling after the dialog is taken lets whatever was posted while it was shown run before
		// the test reads its title.
		Host.idle();
		return picker;
	}

	/**
	 * Moves the picker's wheel one step up, as a key press on it does.
	 */
	private static void stepUp(NumberPicker picker) {
		picker.requestFocus();
		picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		for (int i = 0; i < 20; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(50));
			// The key starts an animated scroll: twenty 50 ms clock steps, each followed by
			// computeScroll, carry it to the next value.
			picker.computeScroll();
		}
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		Host.idle();
	}

	private void click(String key) {
		PreferenceScreen preferences = screen.getPreferenceScreen();
		// Goes through the same path as a tap, which opens the preference's dialog where it has
		// one.
		preferences.findPreference(key).performClick(preferences);
		Host.idle();
	}

	private String summary(String key) {
		Preference preference = screen.getPreferenceScreen().findPreference(key);
		return preference.getSummary().toString();
	}

	private String asset(String name) throws Exception {
		StringBuilder text = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(screen.getAssets().open(name)))) {
			for (String line; (line = in.readLine()) != null;) {
				text.append(line).append('\n');
			}
		}
		return text.toString();
	}
}
