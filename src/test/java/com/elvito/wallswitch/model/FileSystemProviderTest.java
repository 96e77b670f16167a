package com.elvito.wallswitch.model;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;

import com.elvito.wallswitch.Host;
import com.elvito.wallswitch.model.imageprocessing.FileSystemProvider;
import com.elvito.wallswitch.settings.Settings;
import com.elvito.wallswitch.stubs.MediaStoreStandIn;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileSystemProviderTest {
	@Rule
	public TemporaryFolder pictures = new TemporaryFolder();

	/**
	 * Rect(0, 8, 8, 0) has left 0, top 8, right 8 and bottom 0. It is passed as the size for every
	 * fetch.
	 */
	private static final Rect SIZE = new Rect(0, 8, 8, 0);
	private final Settings settings = new Settings(Host.app());
	private final FileSystemProvider provider = new FileSystemProvider(Host.app(), settings);

	@Before
	public void serveThePictures() {
		MediaStoreStandIn.install(pictures.getRoot());
	}

	@Test
	public void theCurrentPictureIsSkippedWhileAnotherExists() throws Exception {
		String only = Host.picture(pictures.getRoot(), "Camera/a.png", 8, 8, Color.RED).getPath();
		WallSwitchVersions.performUpgrade(Host.app());
		settings.FileSystemSettings.setCurrentWallpaper(only);
		// With only the current picture in store, the provider returns null rather than repeat it.
		assertNull(provider.fetchWallpaper(SIZE));

		Host.picture(pictures.getRoot(), "Camera/b.png", 8, 8, Color.BLUE);
		String last = only;
		// No setCurrentWallpaper call runs between these fetches. With two pictures, they
		// alternate only if each fetch records its own pick as the current one.
		for (int i = 0; i < 6; i++) {
			String next = provider.fetchWallpaper(SIZE).getId();
			assertNotEquals(last, next);
			last = next;
		}
	}

	@Test
	public void unseenPicturesAndTheLongestUnseenAreWeightedHigh() throws Exception {
		String oldest = Host.picture(pictures.getRoot(), "Camera/oldest.png", 8, 8, Color.RED).getPath();
		String newest = Host.picture(pictures.getRoot(), "Camera/newest.png", 8, 8, Color.GREEN).getPath();
		String unseen = Host.picture(pictures.getRoot(), "Camera/unseen.png", 8, 8, Color.BLUE).getPath();
		WallSwitchVersions.performUpgrade(Host.app());
		// Weights: oldest 50 (first of 50 past images), unseen 30 (ten per candidate), newest 1.
		List<String> past = new ArrayList<String>();
		past.add(oldest);
		for (int i = 0; i < 48; i++) {
			past.add("/gone/" + i + ".png");
		}
		past.add(newest);

		int oldestPicks = 0, unseenPicks = 0, newestPicks = 0;
		for (int i = 0; i < 300; i++) {
			// The history and current picture are set again each round, since a fetch can change
			// them.
			settings.FileSystemSettings.setPastImages(past);
			settings.FileSystemSettings.setCurrentWallpaper(null);
			String picked = provider.fetchWallpaper(SIZE).getId();
			oldestPicks += picked.equals(oldest) ? 1 : 0;
			unseenPicks += picked.equals(unseen) ? 1 : 0;
			newestPicks += picked.equals(newest) ? 1 : 0;
		}
		// Only the order of the counts is checked. With weights 50, 30 and 1, 300 draws give
		// expected counts of about 185, 111 and 4.
		assertTrue(oldestPicks > unseenPicks && unseenPicks > newestPicks);
	}
}
