package com.elvito.wallswitch.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elvito.wallswitch.Globals;
import com.elvito.wallswitch.common.ExceptionFormatter;
import com.elvito.wallswitch.common.UpgradeManager;
import com.elvito.wallswitch.settings.FileSystemSettings;
import com.elvito.wallswitch.settings.Settings;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

/**
 * Migrates stored preferences between app versions. LATESTVERSION is recorded on a fresh install
 * and compared by needsUpgrade, so raise it together with adding a new entry to mAllVersions.
 */
public class WallSwitchVersions {
	
	private final static String LATESTVERSION = "2.0.0";

	// prefBucket, Min, Hour, Day are no longer needed so removing them once upgraded
	// to be good housekeepers
	private static final String PREF_DAY = "prefTimeDay";
	private static final String PREF_HOUR = "prefTimeHour";
	private static final String PREF_MIN = "prefTimeMin";
	private static final String OLD_PREF_BUCKET = "prefBucket";
	private static final String OLD_CURRENTWP = "prefCurrentWallpaper";
	
	private static final UpgradeManager.VersionInfo ver1_1_0 = new UpgradeManager.VersionInfo("1.1.0", null) {
		@Override
		public void performUpgrade(Context context) {
			Log.i(Globals.LOGGING_TAG, "Upgrading to 1.1.0");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String buckets = prefs.getString(OLD_PREF_BUCKET, null);
			// A missing key means a first-time start, and "<All>" meant every bucket was selected.
			// In either case every known bucket becomes enabled.
			if (buckets == null || buckets.equals("<All>")) {
				Log.i(Globals.LOGGING_TAG, "Enabling all buckets");
				// we need to enable all the buckets because it was either a first time startup or "<All>" was selected
				Settings settings = new Settings(context);
				try {
					settings.FileSystemSettings.setEnabledBuckets(settings.FileSystemSettings.getBuckets());
				} catch (JSONException e) {
					// do nothing since all we lose is the ability to to have all buckets enabled by default
					Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(e));
				}
			}
		}
	};
	private static final UpgradeManager.VersionInfo ver1_2_0 = new UpgradeManager.VersionInfo("1.2.0", null) {
		@Override
		public void performUpgrade(Context context) {
			Log.i(Globals.LOGGING_TAG, "Upgrading to 1.2.0");
			// Default interval is 30 minutes
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The old keys hold numbers as strings. Missing keys fall back to 0 days, 0 hours and
			// 30 minutes, and a non-numeric value throws NumberFormatException.
			int intervalDay = Integer.parseInt(prefs.getString(PREF_DAY,"0"));
			int intervalHour = Integer.parseInt(prefs.getString(PREF_HOUR,"0"));
			int intervalMin = Integer.parseInt(prefs.getString(PREF_MIN, "30"));
			Settings settings = new Settings(context);
			settings.setSwitchInterval(intervalDay, intervalHour,intervalMin);
			
			//housekeeping
			SharedPreferences.Editor editor = prefs.edit();
			editor.remove(PREF_DAY);
			editor.remove(PREF_HOUR);
			editor.remove(PREF_MIN);
			editor.commit();
		}
	};
	private static final UpgradeManager.VersionInfo ver1_5_0 = new UpgradeManager.VersionInfo("1.5.0", "ver1_5_0") {
		@Override
		public void performUpgrade(Context context) {
			Log.i(Globals.LOGGING_TAG, "Upgrading to 1.5.0");
		}
	};
	private static final UpgradeManager.VersionInfo ver1_5_1 = new UpgradeManager.VersionInfo("1.5.1", "ver1_5_1") {
		@Override
		public void performUpgrade(Context context) {
			Log.i(Globals.LOGGING_TAG, "Upgrading to 1.5.1");
		}
	};
	private static final UpgradeManager.VersionInfo ver1_5_2 = new UpgradeManager.VersionInfo("1.5.2", "ver1_5_2") {
		@Override
		public void performUpgrade(Context context) {
			Log.i(Globals.LOGGING_TAG, "Upgrading to 1.5.2");
		}
	};
	private static final UpgradeManager.VersionInfo ver2_0_0 = new UpgradeManager.VersionInfo("2.0.0", "ver2_0_0") {
		@Override
		public void performUpgrade(Context context) {
			Log.i(Globals.LOGGING_TAG, "Upgrading to 2.0.0");
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			Settings settings = new Settings(context);

			// Migrate Buckets to the new Bucket type
			if (prefs.contains(OLD_PREF_BUCKET)) {
				String currBuckets = prefs.getString(OLD_PREF_BUCKET, "");
				// The old key is removed and committed before parsing, so this migration runs at
				// most once even if reading the buckets fails.
				editor.remove(OLD_PREF_BUCKET);
				editor.commit();
				try {
					// The old value is "<All>", which keeps every bucket enabled, or a
					// comma-separated list of bucket ids, and ids with no matching bucket are
					// dropped. Example: "3,7" with buckets 3 and 5 enables only bucket 3.
					List<String> enabledIds = Arrays.asList(currBuckets.split(","));
					List<FileSystemSettings.Bucket> allBuckets = settings.FileSystemSettings.getBuckets();
					List<FileSystemSettings.Bucket> enabledBuckets = new LinkedList<FileSystemSettings.Bucket>();
					for (int i=0; i<allBuckets.size(); i++) {
						if (currBuckets.equals("<All>") || enabledIds.contains(allBuckets.get(i).getId())) {
							enabledBuckets.add(allBuckets.get(i));
						}
					}
					settings.FileSystemSettings.setEnabledBuckets(enabledBuckets);
				} catch (JSONException e) {
					// do nothing since all we lose is the ability to migrate the currently selected buckets
					Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(e));
				}
			}
			
			// Migrate the current wallpaper... this is only need the 1st time after upgrading
			// once its done, it will delete the current setting
			if (prefs.contains(OLD_CURRENTWP)) {
				String currWallpaper = prefs.getString(OLD_CURRENTWP, "");
				// The value moves unchanged to the new key.
				editor.putString(FileSystemSettings.CURRENTWP, currWallpaper);
				editor.remove(OLD_CURRENTWP);
				editor.commit();
			}
			
			editor.commit();
			
			// Default the percentage from SD if it isn't set yet
			if (!prefs.contains(FileSystemSettings.PCT_CONTRIB)) {
				editor.putInt(FileSystemSettings.PCT_CONTRIB, 50);
				editor.commit();
			}
			
		}
	};
	private final static UpgradeManager.VersionInfo[] mAllVersions = new UpgradeManager.VersionInfo[] {
		ver1_1_0,
		ver1_2_0,
		ver1_5_0,
		ver1_5_1,
		ver1_5_2,
		ver2_0_0

	};
	
	/**
	 * Returns null when no upgrade ran, which covers a fresh install and an already current
	 * version. Otherwise it returns the builder from UpgradeManager.performUpgrade.
	 */
	public static AlertDialog.Builder performUpgrade(Context context) {
		AlertDialog.Builder retVal = null;
		String currVersion = UpgradeManager.getCurrentVersion(context);
		
		// A missing recorded version counts as a first install. Only the steps in
		// performInitialInstall run, and recording LATESTVERSION afterwards keeps the other steps
		// from ever running.
		if (currVersion == null) {
			performInitialInstall(context);
			UpgradeManager.setCurrentVersion(context, LATESTVERSION);
		} else {
			if (!currVersion.equals(LATESTVERSION)) {
				retVal = UpgradeManager.performUpgrade(context, mAllVersions);
			}
		}
		return retVal;
	}
	
	public static boolean needsUpgrade(Context context) {
		String currVersion = UpgradeManager.getCurrentVersion(context);
		return (currVersion == null || !currVersion.equals(LATESTVERSION));
	}
	
	public static void showAllReleaseNotes(Context context) {
		AlertDialog.Builder dialog = UpgradeManager.getReleaseNotes(context, mAllVersions);
		dialog.create().show();
	}
	
	public static String getCurrentVersion(Context context) {
		return UpgradeManager.getCurrentVersion(context);
	}
	
	/**
	 * Order matters here. ver1_1_0 must read the old bucket key before ver2_0_0 removes it and
	 * migrates the selection.
	 */
	private static void performInitialInstall(Context context) {
		Log.i(Globals.LOGGING_TAG, "Performing initial install");
		//Set all buckets as enabled by default
		ver1_1_0.performUpgrade(context);
		
		// For upgrades from pre-1.2.0
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Interval keys present without a recorded version come from an install older than 1.2.0.
		if (prefs.contains(PREF_MIN)) {
			ver1_2_0.performUpgrade(context);
		}
		
		// Set named file system settings
		ver2_0_0.performUpgrade(context);
	}
}
