/*
 * Handles the started-service request from the switch broadcast by running a SwitchRunner on a new
 * thread for each start. The thread's handler logs any throwable that escapes the runner and
 * reports it through ExceptionHandler.
 */
package com.elvito.wallswitch.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.elvito.wallswitch.Globals;
import com.elvito.wallswitch.common.ExceptionFormatter;
import com.elvito.wallswitch.common.ExceptionHandler;
import com.elvito.wallswitch.settings.Settings;

public class WallSwitchReceiverService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		// we dont need bind
		return null;
	}
	
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		
		Settings settings = new Settings(this);
		// Passing fromAlarm true means the runner does not reschedule the alarm, and
		// WallpaperManager cancels the alarm if the switch throws.
		Thread rotateThread = new Thread(new SwitchRunner(settings, this, true));
		rotateThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(ex));
				ExceptionHandler.handleException(WallSwitchReceiverService.this, ex);
			}
		});
		rotateThread.start();
		
	}
}
