package com.elvito.wallswitch.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elvito.wallswitch.R;
import com.elvito.wallswitch.presenter.WallSwitchMainPresenter;

public class WallSwitchMain extends Activity {
	/**
	 * Static, so it is created once and reused across later activity instances until the screen
	 * finishes.
	 */
	private static WallSwitchMainPresenter mPresenter;

	// Controls
	private Button mBtnSwitchNow;
	private Button mBtnSettings;
	
	// Events
	View.OnClickListener mBtnSwitchNow_Click = new View.OnClickListener() {
		public void onClick(View v) {
			mPresenter.doSwitchNow();
		}
	};
	View.OnClickListener mBtnSettings_Click = new View.OnClickListener() {
		public void onClick(View v) {
			Intent preferencesIntent = new Intent(v.getContext(), WallSwitchPreferences.class);
			v.getContext().startActivity(preferencesIntent);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main);
		if (mPresenter == null) {
			mPresenter = new WallSwitchMainPresenter(this);
		} else {
			// A screen recreated after a turn replaces the destroyed one before checkVersion uses it.
			mPresenter.setView(this);
		}
		// Runs on every onCreate, including recreation after rotation.
		mPresenter.checkVersion();

		// Get controls
		mBtnSwitchNow = (Button)findViewById(R.id.main_btnSwitchNow);
		mBtnSettings = (Button)findViewById(R.id.main_btnSettings);

		// register all events
		mBtnSwitchNow.setOnClickListener(mBtnSwitchNow_Click);
		mBtnSettings.setOnClickListener(mBtnSettings_Click);
	}


	@Override
	public void onResume() {
		super.onResume();
		mPresenter.updateBackground();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart runs before onResume, so this work comes before updateBackground.
		mPresenter.doOnStartWork(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A finished screen is let go; a screen destroyed to turn is replaced in onCreate.
		if (isFinishing()) {
			mPresenter = null;
		}
	}
}
