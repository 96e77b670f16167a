/*
 * Checks Settings against the default shared preferences: how the switch interval converts to
 * milliseconds, the length limit on the past-image history, and how enabled folders are stored and
 * read back.
 */
package com.elvito.wallswitch.settings;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.elvito.wallswitch.Host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private final Settings settings = new Settings(Host.app());

	@Test
	public void switchIntervalIsInMillisecondsAndMinusOneWhenZero() {
		// With nothing stored, the interval is 30 minutes.
		assertEquals(30 * 60000L, settings.getSwitchInterval());
		settings.setSwitchInterval(1, 2, 30);
		// 1 day, 2 hours and 30 minutes give 86400000 + 7200000 + 1800000 = 95400000 ms.
		assertEquals(95400000L, settings.getSwitchInterval());
		settings.setSwitchInterval(0, 0, 0);
		assertEquals(-1L, settings.getSwitchInterval());
	}

	@Test
	public void pastImagesKeepTheLastFifty() {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 60; i++) {
			shown.add("/pictures/" + i + ".png");
		}
		settings.FileSystemSettings.setPastImages(shown);

		// Of 60 entries only the newest 50 are kept, indices 10 to 59, in their original order.
		assertEquals(shown.subList(10, 60), settings.FileSystemSettings.getPastImages());
	}

	@Test
	public void enabledFoldersAreReadBackAndUnreadableOnesReadAsEmpty() throws Exception {
		FileSystemSettings folders = settings.FileSystemSettings;
		folders.setEnabledBuckets(Arrays.asList(folders.new Bucket("Camera", "12", false), folders.new Bucket("Trips", "-34", false)));
		List<FileSystemSettings.Bucket> enabled = folders.getEnabledBuckets();
		assertEquals("Trips", enabled.get(1).getName());
		assertEquals("-34", enabled.get(1).getId());
		// Folders stored with false read back as enabled.
		assertEquals(true, enabled.get(1).getIsEnabled());

		PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
				.putString(FileSystemSettings.BUCKET, "[{\"Name\":\"Camera\",\"IsEnabled\":true}]").commit();
		// Stored by hand without an Id, the entry makes the whole list read as empty instead of
		// throwing.
		assertEquals(0, folders.getEnabledBuckets().size());
	}
}
