/*
 * Schedules the repeating switch alarm and performs a single wallpaper switch. setAlarm replaces
 * any registered RTC repeating broadcast to WallSwitchReceiver and records the next switch time in
 * Settings. switchWallpaper takes a static flag shared by all instances, so only one switch runs
 * at a time. It then sizes the image from the system's desired wallpaper dimensions, fetches it
 * from a FileSystemProvider and applies it.
 */
package com.elvito.wallswitch.model;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.elvito.wallswitch.Globals;
import com.elvito.wallswitch.common.ExceptionFormatter;
import com.elvito.wallswitch.common.ExceptionHandler;
import com.elvito.wallswitch.interfaces.IImageProvider;
import com.elvito.wallswitch.model.imageprocessing.FileSystemProvider;
import com.elvito.wallswitch.settings.Settings;

import java.util.Calendar;

public class WallpaperManager {
	
	private Context mContext;
	private Settings mSettings;
	/**
	 * The field is volatile so isLocked sees the latest value without locking, while all writes go
	 * through the synchronized getLock and releaseLock.
	 */
	private static volatile boolean mIsLocked = false;
	
	// ****************************************************************************** //
	// * Public Methods																 * //
	// ****************************************************************************** //
	public static boolean isLocked() {
		return mIsLocked;
	}
    
    public WallpaperManager(Settings settings, Context context) {
		mSettings = settings;
		mContext = context;
	}
    
    public void setAlarm(long switchInterval) {
    	// Example: an interval of 1800000 ms requested at time T schedules the first switch at T +
    	// 1800000. A non-positive interval passes -1, which setAlarm ignores apart from
    	// cancelling.
    	setAlarm(switchInterval, (switchInterval <= 0) ? -1 : Calendar.getInstance().getTimeInMillis() + switchInterval);
    }
    
    public void setAlarm(long switchInterval, long nextSwitch) {
    	// set the wallpaper alarm
		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		
		Intent intent = new Intent(WallSwitchReceiver.ACTION_DOSWITCH);
		intent.setClass(mContext, WallSwitchReceiver.class);
		// The same action, target class and request code 0 produce a matching PendingIntent on
		// every call, which lets cancel remove the alarm registered earlier.
		PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		
		// Cancelling any existing alarm before creating a new one that we can supervise
		am.cancel(pi);
		// An interval that is not positive only cancels the alarm, which is how a failed
		// alarm-driven switch stops the schedule.
		if (mSettings.isServiceEnabled() && switchInterval > 0) {
			mSettings.setNextSwitch(nextSwitch);
			// An RTC alarm does not wake the device, so a switch that falls due while the device
			// sleeps fires when it next wakes.
			am.setRepeating(AlarmManager.RTC,nextSwitch,switchInterval,pi);
		}
    }
    
    public void switchWallpaper(boolean fromAlarm)  {
    	// If another switch already holds the flag, this returns at once instead of waiting.
    	if (!getLock()) {
    		Log.w(Globals.LOGGING_TAG, "Switching already in progress");
			return;
		}
    	
    	Wallpaper newWallpaper = null;
    	
    	try {
        	Rect size = getDesiredWallpaperSize();
        	IImageProvider provider = getImageProvider();
        	// Returning here still reaches the finally block, which clears the flag.
        	if (size == null || provider == null) {
        		return;
        	}
        	
        	newWallpaper = provider.fetchWallpaper(size);
    		
    		if (newWallpaper == null) {
    			Log.w(Globals.LOGGING_TAG, "Unable to fectch wallpaper using provider: " + provider.getClass().getName());
    			return;
    		} else {
        		Log.d(Globals.LOGGING_TAG, "Switching Wallpaper to: " + newWallpaper.toString());
    		}
    		
    		mContext.setWallpaper(newWallpaper.getImage());
    		// Frees the image's memory once setWallpaper has consumed it, before the display name
    		// is saved.
    		newWallpaper.getImage().recycle();
    		mSettings.setCurrentWallpaperDisplayName(newWallpaper.getDisplayName());
    	} catch (Exception e) {
			releaseLock();
			Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(e));
			ExceptionHandler.handleException(mContext, e);
			// Stop the repeating alarm after a failed scheduled switch
			if (fromAlarm) {
				setAlarm(-1);
			}
		} finally {
			releaseLock();
    	}
    }
    
    // ****************************************************************************** //
	// * Private Methods																 * //
	// ****************************************************************************** //
	private IImageProvider getImageProvider() {
		return new FileSystemProvider(mContext, mSettings);
	}

	/**
	 * Prefers the desired minimum size. It falls back to the current wallpaper's intrinsic size,
	 * then its minimum size, and returns null when neither has both dimensions positive, which
	 * makes switchWallpaper give up.
	 */
	private Rect getDesiredWallpaperSize() {
		// Try to get the size using the preferred method
		int height = mContext.getWallpaperDesiredMinimumHeight();
		int width = mContext.getWallpaperDesiredMinimumWidth();
		
		// If the desired size couldn't be returned, then try to get the size from the current wallpaper
		if (width <= 0 || height <= 0) {
			Drawable currWallpaper = mContext.getWallpaper();
			
			if (currWallpaper.getIntrinsicHeight() > 0 && currWallpaper.getIntrinsicWidth() > 0) {
				height = currWallpaper.getIntrinsicHeight();
				width = currWallpaper.getIntrinsicWidth();
				Log.w(Globals.LOGGING_TAG, "Using intrinsic sizing from current wallpaper");
			} else {
				height = currWallpaper.getMinimumHeight();
				width = currWallpaper.getMinimumWidth();
	
				if (height > 0 && width > 0) {
					Log.w(Globals.LOGGING_TAG, "Using minimum sizing from current wallpaper");
				} else {
					Log.e(Globals.LOGGING_TAG, "Error getting size from current wallpaper. Unable to use intrinsic or minimum sizing. Quitting.");
					return null;
				}
			}
		}
		
		// The Rect is built as (left 0, top height, right width, bottom 0), so top carries the
		// height and right the width. For example, 960x800 gives Rect(0, 800, 960, 0), and
		// Rect.height() on it is negative.
		return new Rect(0, height, width, 0);
	}
    
	/**
	 * Test-and-set under the class lock, so two threads can never both see the flag clear and both
	 * proceed.
	 */
	private static synchronized boolean getLock() {
		if (mIsLocked) {
			return false;
		} else {
			mIsLocked = true;
			return mIsLocked;
		}
	}
	
	private static synchronized void releaseLock() {
		mIsLocked = false;
	}
}
