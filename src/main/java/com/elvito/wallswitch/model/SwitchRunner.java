/*
 * Performs one wallpaper switch as a Runnable. It lowers its thread's priority if configured, and
 * restarts the repeating alarm when the switch was started by hand rather than by the alarm. It
 * then hands the switch to WallpaperManager while holding a partial wake lock, and finally
 * notifies an optional callback. Exceptions from the switch are logged and passed to
 * ExceptionHandler instead of being thrown, so the callback still runs after a failed switch.
 */
package com.elvito.wallswitch.model;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.elvito.wallswitch.Globals;
import com.elvito.wallswitch.common.ExceptionFormatter;
import com.elvito.wallswitch.common.ExceptionHandler;
import com.elvito.wallswitch.settings.Settings;

import java.util.Calendar;

public class SwitchRunner implements Runnable {

	private Context mContext;
	private Settings mSettings;
	private boolean mFromAlarm;
	private SwitchRunnerCallback mCallback;

	public SwitchRunner(Settings settings, Context context,
			boolean fromAlarm) {
		mContext = context;
		mSettings = settings;
		mFromAlarm = fromAlarm;
	}

	public SwitchRunner(Settings settings, Context context, boolean fromAlarm, SwitchRunnerCallback callback) {
		this(settings,context,fromAlarm);
		mCallback = callback;
	}
	
	@Override
	public void run() {
		// This lowers the priority of whichever thread executes run, not of a thread created here.
		if (mSettings.getLowPriorityMode())
			Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
		// A manual switch restarts the repeating alarm so the next automatic switch comes one full
		// interval from now. It reads a fresh Settings rather than mSettings, and a non-positive
		// interval only cancels the alarm.
		if (!mFromAlarm) {
			Settings settings = new Settings(mContext);
			WallpaperManager manager = new WallpaperManager(settings, mContext);
			manager.setAlarm(settings.getSwitchInterval());
		}
		doRotation();
		if (mCallback != null) {
			mCallback.doCallback();
		}
	}
	
	// ****************************************************************************** //
	// * Private Methods																 * //
	// ****************************************************************************** //
	private void doRotation() {

		// The measured time includes acquiring the wake lock and any failed attempt, and it is
		// only logged.
		long switchStart = Calendar.getInstance().getTimeInMillis();

		//Create Power Lock
		PowerManager powerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the image is fetched and set. It is
        // released in the finally block, so a failed switch, even one ending in an Error, still
        // drops the lock.
        PowerManager.WakeLock powerLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"WallSwitch");
        powerLock.acquire();

        try {
			WallpaperManager manager = new WallpaperManager(mSettings, mContext);
			manager.switchWallpaper(mFromAlarm);
		} catch (Exception e) {
			Log.e(Globals.LOGGING_TAG, String.format("Wallpaper switch failed: %s", ExceptionFormatter.formatException(e)));
			ExceptionHandler.handleException(mContext, e);
		} finally {
			powerLock.release();
		}

        long switchEnd = Calendar.getInstance().getTimeInMillis();
		Log.i(Globals.LOGGING_TAG, String.format("Wallpaper switched in %d ms", (switchEnd-switchStart)));
	}

	/**
	 * Called once at the end of run, after the rotation, whether or not the switch succeeded.
	 */
	public interface SwitchRunnerCallback {
		public void doCallback();
	}
}
