/*
 * Runs pending upgrade steps and builds a release-notes dialog after an app update. The last
 * version name seen is kept in private SharedPreferences; performUpgrade reads it, locates that
 * name in an ordered VersionInfo array, and runs performUpgrade on every entry after it. It then
 * stores the array's last name as the current version. It returns a dialog builder listing the
 * applied versions' release-notes assets, newest first.
 */
package com.elvito.wallswitch.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.elvito.wallswitch.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class UpgradeManager {
	    
    /**
     * Preference file name and key used by both getCurrentVersion and setCurrentVersion; changing
     * either loses the stored version.
     */
    private static final String PREFSET_VERSION = "version";
    private static final String PREF_CURRVERSION = "version.current";
    
    /**
     * Subclasses supply the upgrade step; a null notes asset name makes readReleaseNotes skip that
     * version.
     */
    public static abstract class VersionInfo {
        private String _versionName;
        private String _notesAsset;
        
        public String getVersionName() { return _versionName; }
        public String getReleaseNotesAsset() { return _notesAsset; }
        
        public VersionInfo(String version, String releaseNotes) { _versionName = version; _notesAsset = releaseNotes; }
        
        public abstract void performUpgrade(Context context);
    }
    
	public static String getCurrentVersion(Context context) {
		 SharedPreferences prefs = context.getSharedPreferences(PREFSET_VERSION, Context.MODE_PRIVATE);
		 return prefs.getString(PREF_CURRVERSION, null);
	}

	public static void setCurrentVersion(Context context, String versionName) {
		 SharedPreferences prefs = context.getSharedPreferences(PREFSET_VERSION, Context.MODE_PRIVATE);
	     prefs.edit().putString(PREF_CURRVERSION, versionName).commit();
	}
	
	/**
	 * With no stored version, nothing is upgraded or written, so the stored version stays null.
	 * Otherwise the last entry's name is stored even if the stored name matched no entry.
	 */
	public static AlertDialog.Builder performUpgrade(Context context, VersionInfo[] versionList) {
		// Get the current version.
		String currentVersion = getCurrentVersion(context);
		if (currentVersion == null || versionList == null || versionList.length == 0) {
			return null;
		}
		
		VersionInfo[] upgrades = performUpgrades(context, currentVersion, versionList);
		
		// Update the current version.
		setCurrentVersion(context, versionList[versionList.length - 1].getVersionName());
		
		// Get the release info.
		return (upgrades != null && upgrades.length != 0) ? getReleaseNotes(context, upgrades) : null;
	}
	
	public static AlertDialog.Builder getReleaseNotes(Context context, VersionInfo[] versionList) {
		// Get the release info.
		ListAdapter releaseInfo = new ArrayAdapter<String>(context, 
				R.layout.release_notes_item, readReleaseNotes(context, versionList));
		if(releaseInfo.getCount() == 0){
			return null;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.release_notes_title);
		builder.setCancelable(true);
		builder.setNeutralButton(R.string.ok, null);
		builder.setAdapter(releaseInfo, null);
		
		return builder;
	}
	
	/**
	 * Only entries after the first name match are upgraded; if there is no match, or the match is
	 * the last entry, the result is null. Example: five entries with a match at index 1 run
	 * entries 2, 3 and 4.
	 */
	private static VersionInfo[] performUpgrades(Context context, String currentVersion, VersionInfo[] versionList) {
		VersionInfo[] upgrades = null;
		boolean isRecording = false;
		
		for (int i = 0; i < versionList.length; ++i) {
			if (isRecording) {
                versionList[i].performUpgrade(context);
                
                if (upgrades == null) {
                	upgrades = new VersionInfo[versionList.length - i];
                }
                
                // The array length is n - i0, where i0 is the first recorded index, so this slot
                // equals i - i0. Example: n=5, i0=2 gives length 3, and i=2 fills slot 0.
                upgrades[i - (versionList.length - upgrades.length)] = versionList[i];
			}
			else if (versionList[i].getVersionName().equals(currentVersion)) {
				isRecording = true;
			}
		}
		
		return upgrades;
	}
	
	private static List<String> readReleaseNotes(Context context, VersionInfo[] versionList) {
		if (versionList == null || versionList.length == 0) {
			// Return an empty list.
			return new LinkedList<String>();
		}
		
		// Read in all the release notes; go in reverse order.
		List<String> releaseNotes = new LinkedList<String>();
		
		// Walking backwards lists the newest version's notes first.
		for (int i = versionList.length - 1; i >= 0; --i) {
			if (versionList[i].getReleaseNotesAsset() != null) {
				releaseNotes.add(readAsset(context, versionList[i].getReleaseNotesAsset()));
			}
		}
		
		return releaseNotes;
	}
	
	private static String readAsset(Context context, String filename) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

			StringBuilder buffer = new StringBuilder();
			String line;
			while((line = in.readLine()) != null) {
				buffer.append(line).append('\n');
			}

			return buffer.toString();
		} 
		catch (IOException e) {
			// An unreadable asset still adds an empty item to the notes list.
			return "";
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e2) { }
			}
		}
	}
}
