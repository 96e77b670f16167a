package com.elvito.wallswitch.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvito.wallswitch.settings.Settings;

import java.util.Calendar;

/**
 * Handles boot completion and the alarm's switch broadcast. Any pending version upgrade runs
 * before either of them.
 */
public class WallSwitchReceiver extends BroadcastReceiver {

	private static final int BOOT_DELAY = 60 * 1000;
	public static final String ACTION_DOSWITCH = "com.elvito.wallswitch.model.WallSwitchReceiver.doswitch";
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Perform any needed upgrade operations
		WallSwitchVersions.performUpgrade(context);
		
		String action = intent.getAction();

		// Handle Boot
		if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
			handleBoot(context);
		}
		
		// Handle the switch intent
		else if (action.equals(ACTION_DOSWITCH)) {
			handleDoSwitch(context);
		}
	}

	// ****************************************************************************** //
	// * Private Members																* //
	// ****************************************************************************** //
	private void handleBoot(Context context) {
		// If service enabled, set up the first alarm
		Settings settings = new Settings(context);
		long nextSwitch = settings.getNextSwitch();
		// A negative next-switch time means switching is off, so no alarm is restored after boot.
		if (settings.isServiceEnabled() && nextSwitch >= 0) {
			WallpaperManager wallpaperManager = new WallpaperManager(settings, context);
			
			// If we missed an alarm while the phone was powered off, start the service
			// in a minute.
			if (nextSwitch < Calendar.getInstance().getTimeInMillis()) {
				// Example: booting at 10:00 with a switch stored for 09:30 schedules the alarm for
				// 10:01, one BOOT_DELAY after boot.
				wallpaperManager.setAlarm(settings.getSwitchInterval(), Calendar.getInstance().getTimeInMillis() + BOOT_DELAY);
			} else {
				wallpaperManager.setAlarm(settings.getSwitchInterval(), nextSwitch);
			}
		}
	}
	
	private void handleDoSwitch(Context context) {
		// Call the Service to Switch Worker
		Intent serviceIntent = new Intent(context, WallSwitchReceiverService.class);
		context.startService(serviceIntent);
		
		// There is a chance that the process has been terminated, so we will
		// set the next switch now to ensure the service continues for the next
		// interval
		Settings settings = new Settings(context);
		long interval = settings.getSwitchInterval();
		// An interval of zero or less stores -1, which handleBoot reads as nothing to restore.
		settings.setNextSwitch((interval <= 0) ? -1 : Calendar.getInstance().getTimeInMillis() + interval);
	}
}
