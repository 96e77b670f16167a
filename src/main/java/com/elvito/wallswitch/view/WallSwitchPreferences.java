/*
 * Preference screen loaded from XML whose entries are found by the same keys that Settings and
 * FileSystemSettings use. Clicks on the interval, folder, about, EULA and release-notes entries
 * are routed to a presenter, which opens the pickers and dialogs, and each shared-preference
 * change is passed to the presenter by key. Summaries are recomputed on every resume from the
 * stored settings and the presenter.
 */
package com.elvito.wallswitch.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.elvito.wallswitch.R;
import com.elvito.wallswitch.presenter.WallSwitchPreferencesPresenter;
import com.elvito.wallswitch.settings.FileSystemSettings;
import com.elvito.wallswitch.settings.Settings;

public class WallSwitchPreferences extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	Settings mSettings;
	WallSwitchPreferencesPresenter mPresenter;
	
	// Controls
	ListPreference mPrefProcessing;
	Preference mPrefInterval;
	Preference mPrefBuckets;
	Preference mPrefAbout;
	Preference mPrefEula;
	Preference mPrefReleaseNotes;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		
		// Wire up controls
		PreferenceScreen screen = getPreferenceScreen();
		mPrefAbout = screen.findPreference(Settings.ABOUT);
		mPrefEula = screen.findPreference(Settings.EULA);
		mPrefInterval = screen.findPreference(Settings.INTERVAL);
		// The folder entry uses FileSystemSettings.BUCKET, the same key under which the enabled
		// folders are stored as JSON.
		mPrefBuckets = screen.findPreference(FileSystemSettings.BUCKET);
		mPrefProcessing = (ListPreference)screen.findPreference(Settings.PROCESSING);
		mPrefReleaseNotes = screen.findPreference(Settings.RELEASENOTES);
		
		// hook up events
		screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		mPrefAbout.setOnPreferenceClickListener(prefAbout_onClick);
		mPrefEula.setOnPreferenceClickListener(prefEula_onClick);
		mPrefInterval.setOnPreferenceClickListener(prefInterval_onClick);
		mPrefBuckets.setOnPreferenceClickListener(prefBucket_onClick);
		mPrefReleaseNotes.setOnPreferenceClickListener(prefReleaseNotes_onClick);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// lazily create the settings and presenter
		if (mSettings == null) {
			mSettings = new Settings(this);
		}
		if (mPresenter == null) {
			mPresenter = new WallSwitchPreferencesPresenter(mSettings, this);
		}
		
		// configure values
		updatePreferenceSummaries();
	}
	
	@Override
	public void onDestroy() {
		// Unregistered before the base call, so this listener stops receiving changes once the
		// screen is torn down.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the changed key is passed on, not the preferences object.
		mPresenter.handlePreferenceChanged(key);
	}
	
	public void updatePreferenceSummaries() {
		// The summary template is filled with the stored processing method, which is Auto when
		// none is saved.
		mPrefProcessing.setSummary(String.format(getString(R.string.prefProcessing_Summary), mSettings.getProcessingMethod()));
		mPrefInterval.setSummary(mPresenter.getIntervalSummary());
		mPrefBuckets.setSummary(mPresenter.getBucketsSummary());
	}

	

	
	/**
	 * Each click handler returns true to mark the click as handled.
	 */
	private Preference.OnPreferenceClickListener prefInterval_onClick = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			mPresenter.showIntervalPicker();
			return true;
		}
	};
	
	private Preference.OnPreferenceClickListener prefBucket_onClick = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			// A new dialog is built from the presenter's builder on every click.
			mPresenter.getBucketSelectorBuilder().create().show();
			return true;
		}
	};

	private Preference.OnPreferenceClickListener prefAbout_onClick = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			mPresenter.getAboutMessageBuilder().create().show();
			return true;
		}
	};
	
	private Preference.OnPreferenceClickListener prefEula_onClick = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			mPresenter.getEulaBuilder().create().show();
			return true;
		}
	};
	
	private Preference.OnPreferenceClickListener prefReleaseNotes_onClick = new Preference.OnPreferenceClickListener() {
		public boolean onPreferenceClick(Preference preference) {
			mPresenter.showReleaseNotes();
			return true;
		}
	};
}
