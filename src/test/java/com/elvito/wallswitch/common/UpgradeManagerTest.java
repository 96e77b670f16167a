/*
 * Checks UpgradeManager. It keeps a recorded version and runs the upgrade step of every
 * VersionInfo listed after it, in array order, and then records the last one. It also checks
 * WallSwitchVersions.performUpgrade against preference keys left by an old install. The four test
 * versions only append their names to ran, so the order in which steps ran can be read back from
 * that list.
 */
package com.elvito.wallswitch.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;

import com.elvito.wallswitch.Host;
import com.elvito.wallswitch.model.WallSwitchVersions;
import com.elvito.wallswitch.settings.Settings;
import com.elvito.wallswitch.stubs.MediaStoreStandIn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
	@Rule
	public TemporaryFolder pictures = new TemporaryFolder();

	private final Context app = Host.app();
	/**
	 * The test versions' performUpgrade fills this list in run order. JUnit makes a new instance
	 * for each test, so the list starts empty every time.
	 */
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
		// Neither the last version nor one that is not in the list has anything after it. Both
		// calls return null, and no step runs.
		UpgradeManager.setCurrentVersion(app, "4");
		assertNull(UpgradeManager.performUpgrade(app, versions));
		UpgradeManager.setCurrentVersion(app, "0.9");
		assertNull(UpgradeManager.performUpgrade(app, versions));

		assertEquals(0, ran.size());
	}

	@Test
	public void firstStartOverPre120KeysMigratesTheIntervalAndTheEveryFolderMark() throws Exception {
		Host.picture(pictures.getRoot(), "Camera/a.png", 8, 8, Color.RED);
		Host.picture(pictures.getRoot(), "Trips/b.png", 8, 8, Color.BLUE);
		MediaStoreStandIn.install(pictures.getRoot());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// "<All>" is how an old install marked every folder as picked.
		prefs.edit().putString("prefTimeHour", "3").putString("prefTimeMin", "15").putString("prefBucket", "<All>").commit();

		WallSwitchVersions.performUpgrade(app);

		// The old hour and minute keys become interval parts of 0 days, 3 hours and 15 minutes.
		assertEquals("[0, 3, 15]", Arrays.toString(new Settings(app).getSwitchIntervalParts()));
		assertEquals(2, new Settings(app).FileSystemSettings.getEnabledBuckets().size());
		// The migration removes the old keys once they are read, so a later start does not migrate
		// them again.
		assertFalse(prefs.contains("prefTimeHour") || prefs.contains("prefTimeMin"));
		assertEquals("2.0.0", UpgradeManager.getCurrentVersion(app));
	}

	/**
	 * Builds a version whose second constructor argument is null. When run, it only records its
	 * name in ran.
	 */
	private UpgradeManager.VersionInfo version(final String name) {
		return new UpgradeManager.VersionInfo(name, null) {
			@Override
			public void performUpgrade(Context context) {
				ran.add(name);
			}
		};
	}
}
