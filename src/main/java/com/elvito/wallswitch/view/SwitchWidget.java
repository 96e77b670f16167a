/*
 * Home-screen widget whose button starts a wallpaper switch on a background thread. Updates and
 * configuration changes rebuild the widget's remote views, choosing a layout by orientation and
 * binding the button to a broadcast back to this provider. A switch broadcast first runs
 * startSwitch and then rebuilds the view; when the switch runner calls back, a Handler carries the
 * message to stopSwitch, which shows a toast and rebuilds the view again.
 */
package com.elvito.wallswitch.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.elvito.wallswitch.R;
import com.elvito.wallswitch.model.SwitchRunner;
import com.elvito.wallswitch.model.WallSwitchVersions;
import com.elvito.wallswitch.model.WallpaperManager;
import com.elvito.wallswitch.settings.Settings;

public class SwitchWidget extends AppWidgetProvider {
    public static final String ACTION_WIDGET_SWITCHNOW = "com.elvito.wallswitch.view.SwitchWidget.switchnow";
    /**
     * Static and set from each ID in turn, so all instances share the last widget ID.
     */
    private static int mAppWidgetId;
    private  Context mContext;
    
    /**
     * Holds the latest switch thread; being static, it is shared by all provider instances.
     */
    private static Thread mSwitchThread;

    
    
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    	for (int appWidgetId : appWidgetIds) {
    		mAppWidgetId = appWidgetId;
    		rebuildView(context);
    	}
    }
    
    
	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		String action = intent.getAction();

		// Starting comes before the rebuild, so the view is refreshed right after the thread is
		// launched or a toast is shown.
		if (action.equals(ACTION_WIDGET_SWITCHNOW)) {
			startSwitch(context);
		}
		if (action.equals(ACTION_WIDGET_SWITCHNOW) || action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// If the extras lack the widget ID, INVALID_APPWIDGET_ID is stored instead.
				mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			}
			rebuildView(context);
		}

		// The base class dispatches the standard widget broadcasts, such as updates, to onUpdate.
		super.onReceive(context, intent);
	}

	private void rebuildView(Context context) {
		// Rebuild the view in case the orientation changed
    	RemoteViews updateViews;

    	Configuration config = context.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateViews = new RemoteViews(context.getPackageName(), R.layout.switchwidget_landscape);
		} else {
			updateViews = new RemoteViews(context.getPackageName(), R.layout.switchwidget_portrait);
		}
    	
		// re-establish the event
		Intent switchNowIntent = new Intent(context, SwitchWidget.class);
		switchNowIntent.setAction(SwitchWidget.ACTION_WIDGET_SWITCHNOW);
		switchNowIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
		// The widget ID as the request code gives each widget its own PendingIntent, which carries
		// that widget's ID back to onReceive.
		PendingIntent pendingSwitchNowIntent = PendingIntent.getBroadcast(context, mAppWidgetId, switchNowIntent, 0);
		updateViews.setOnClickPendingIntent(R.id.widget_btnSwitchNow, pendingSwitchNowIntent);
		
		// update the widget
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(mAppWidgetId, updateViews);
	}
	
	/**
	 * Checks run in order: a switch already in progress, a needed upgrade, then an empty folder
	 * selection; the first that applies shows a toast and returns without starting a thread. The
	 * upgrade check uses mContext, which onReceive sets before calling this.
	 */
	private void startSwitch(Context context) {
		// Don't run if the switch is currently running.
		if (isSwitching() || WallpaperManager.isLocked()) {
			showToast(context, context.getString(R.string.widget_toast_inprogress));
			return;
		}
		else if (WallSwitchVersions.needsUpgrade(mContext)) {
			Toast.makeText(context, context.getString(R.string.widget_toast_needs_upgrade), Toast.LENGTH_SHORT).show();
			return;
		}
		Settings settings = new Settings(context);
		
		// the file system source needs at least one selected folder
		if (settings.FileSystemSettings.isEnabled() && settings.FileSystemSettings.getEnabledBuckets().size() == 0) {
			Toast.makeText(context, context.getString(R.string.widget_toast_nofolders), Toast.LENGTH_SHORT).show();
			return;
		}
		
		showToast(context, context.getString(R.string.widget_toast_start));
		// The callback only posts a message, so stopSwitch runs on the thread that owns the
		// handler rather than on the thread that invokes the callback.
		SwitchRunner.SwitchRunnerCallback callback = new SwitchRunner.SwitchRunnerCallback() {
			@Override
			public void doCallback() {
				if (mMessageHandler != null) {
					mMessageHandler.sendEmptyMessage(0);
				}
			}};
			
		mSwitchThread = new Thread(new SwitchRunner(settings, context, false, callback));
		mSwitchThread.start();
	}
	
	private void stopSwitch(Context context) {
		showToast(context, context.getString(R.string.widget_toast_stop));
		rebuildView(context);
	}
	
	private void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Treats a locked wallpaper manager as a switch in progress.
	 */
	private boolean isSwitching() {
		return WallpaperManager.isLocked();
	}
	
	/**
	 * Handles messages and cleans up any state or display fields when the switch is done.
	 */
	private Handler mMessageHandler = new Handler() {
		// Clears mContext after use; the next broadcast sets it again.
		@Override
		public void handleMessage(Message msg) {
			stopSwitch(mContext);
			mContext = null;
		}
	};
}
