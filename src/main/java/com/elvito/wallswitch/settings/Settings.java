/*
 * Reads and writes the app-wide options (service on/off, image processing method, switch interval,
 * next switch time, low-priority mode and current wallpaper display name) in the default shared
 * preferences. Each setter commits at once through one shared editor, so a value is stored before
 * the setter returns. The constructor also builds the file-system settings object, which opens the
 * same default preferences, so both classes keep their keys in one store.
 */
package com.elvito.wallswitch.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class manages all settings for the application.
 *
 */
public class Settings {
	/* ****************************************************************
	 * Constants
	 **************************************************************** */
	// Preferences
	public static final String SERVICE = "prefService";
	public static final String INTERVAL = "prefInterval";
	public static final String INTERVAL_DAY = "prefIntervalDay";
	public static final String INTERVAL_HOUR = "prefIntervalHour";
	public static final String INTERVAL_MIN = "prefIntervalMin";
	public static final String SWITCHNOW = "prefSwitchNow";
	public static final String NEXTSWITCH = "prefNextSwitch";
	public static final String LOWPRIORITY = "prefLowPriority";
	public static final String ABOUT = "prefAbout";
	public static final String EULA = "prefEula";
	public static final String RELEASENOTES = "prefReleaseNotes";
	public static final String CURRWALLPNAME = "gen.currwallpaperdisplayname";
	public static final String IMGSOURCEBALANCE = "prefImageSourceBalance";
	
	/**
	 * Key for the processing choice; the three constants after it are the values it may hold, and
	 * Auto is returned when nothing is stored.
	 */
	public static final String PROCESSING = "prefProcessing";
	public static final String PROCESSING_AUTO = "Auto";
	public static final String PROCESSING_CROP = "Crop";
	public static final String PROCESSING_LETTERBOX = "Letterbox";
	
	
	/* ****************************************************************
	 * Members
	 **************************************************************** */
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefEditor;
	/**
	 * Public field named like its type; callers reach the file-system options through
	 * settings.FileSystemSettings, as the widget does.
	 */
	public FileSystemSettings FileSystemSettings;
	
	/* ****************************************************************
	 * Constructor
	 **************************************************************** */
	public Settings(Context ctx) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		mPrefEditor = mPrefs.edit();
		FileSystemSettings = new FileSystemSettings(ctx, this);
	}
	
	
	public boolean isServiceEnabled() {
		return mPrefs.getBoolean(SERVICE, false);
	}
	public void setServiceState(boolean newVal) {
		mPrefEditor.putBoolean(SERVICE, newVal);
		mPrefEditor.commit();
	}
	
	public String getProcessingMethod(){
		return mPrefs.getString(PROCESSING, PROCESSING_AUTO);
	}
	public void setProcessingMethod(String newVal){
		mPrefEditor.putString(PROCESSING, newVal);
		mPrefEditor.commit();
	}
	
	
	/**
	 * Returns {days, hours, minutes}, which default to 0, 0 and 30 when nothing is saved.
	 */
	public int[] getSwitchIntervalParts() {
		int[] output = new int[3];
		output[0] = mPrefs.getInt(INTERVAL_DAY, 0);
		output[1] = mPrefs.getInt(INTERVAL_HOUR, 0);
		output[2] = mPrefs.getInt(INTERVAL_MIN, 30);
		return output;
	}
	/**
	 * Converts the parts to milliseconds, or returns -1 when all three are zero. Example: 0 days,
	 * 1 hour and 30 minutes give 90 minutes, and 90 * 60 * 1000 = 5,400,000; the defaults give
	 * 1,800,000.
	 */
	public long getSwitchInterval() {
		int[] interval = getSwitchIntervalParts();
		int day = interval[0];
		int hour = interval[1];
		int min = interval[2];
		
		if (day == 0 && hour == 0 && min == 0) {
			return -1;
		} else {
			return  ((day*24*60) + (hour*60) + min) * 60 * 1000L;
		}
	}
	/**
	 * All three parts are written before one commit, so they are stored together.
	 */
	public void setSwitchInterval(int newDay, int newHour, int newMin) {
		mPrefEditor.putInt(INTERVAL_DAY, newDay);
		mPrefEditor.putInt(INTERVAL_HOUR, newHour);
		mPrefEditor.putInt(INTERVAL_MIN, newMin);
		mPrefEditor.commit();
	}
	
	
	/**
	 * Returns -1 when no next switch time has been stored.
	 */
	public long getNextSwitch() {
		return mPrefs.getLong(NEXTSWITCH, -1);
	}
	public void setNextSwitch(long newVal) {
		mPrefEditor.putLong(NEXTSWITCH, newVal);
		mPrefEditor.commit();
	}
	
	
	public boolean getLowPriorityMode() {
		return mPrefs.getBoolean(LOWPRIORITY, false);
	}
	public void setLowPriorityMode(boolean newValue) {
		mPrefEditor.putBoolean(LOWPRIORITY, newValue);
		mPrefEditor.commit();
	}
	
	
	// TODO this should be in the file system settings, not here
	public String getCurrentWallpaperDisplayName() {
		return mPrefs.getString(CURRWALLPNAME, "");
	}
	public void setCurrentWallpaperDisplayName(String newDisplayName) {
		mPrefEditor.putString(CURRWALLPNAME, newDisplayName);
		mPrefEditor.commit();
	}
}
