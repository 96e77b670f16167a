package com.elvito.wallswitch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvito.wallswitch.Host;
import com.elvito.wallswitch.model.WallSwitchVersions;
import com.elvito.wallswitch.settings.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
	private final Context app = Host.app();
	private final List<String> ran = new ArrayList<String>();
	private final UpgradeManager.VersionInfo[] versions = { version("1"), version("2"), version("3"), version("4") };

	@Test
	public void runsEveryVersionAfterTheRecordedOneInOrder() {
		UpgradeManager.setCurrentVersion(app, "2");
		UpgradeManager.performUpgrade(app, versions);

		assertEquals(Arrays.asList("3", "4"), ran);
		assertEquals("4", UpgradeManager.getCurrentVersion(app));
	}

	@Test
	public void runsNoneWhenTheRecordedVersionIsTheLastOrUnknown() {
		UpgradeManager.setCurrentVersion(app, "4");
		assertNull(UpgradeManager.performUpgrade(app, versions));
		UpgradeManager.setCurrentVersion(app, "0.9");
		assertNull(UpgradeManager.performUpgrade(app, versions));

		assertEquals(0, ran.size());
	}

	@Test
	public void firstStartOverPre120KeysMigratesTheInterval() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("prefTimeHour", "3").putString("prefTimeMin", "15").commit();

		WallSwitchVersions.performUpgrade(app);

		assertEquals("[0, 3, 15]", Arrays.toString(new Settings(app).getSwitchIntervalParts()));
		assertFalse(prefs.contains("prefTimeHour") || prefs.contains("prefTimeMin"));
		assertEquals("2.0.0", UpgradeManager.getCurrentVersion(app));
	}

	private UpgradeManager.VersionInfo version(final String name) {
		return new UpgradeManager.VersionInfo(name, null) {
			@Override
			public void performUpgrade(Context context) {
				ran.add(name);
			}
		};
	}
}
