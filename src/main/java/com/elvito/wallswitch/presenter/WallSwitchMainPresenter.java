/*
 * Drives the main screen: it starts background threads that switch the wallpaper or run a version
 * upgrade, shows a non-cancelable progress dialog while they work, and learns of their completion
 * through a Handler bound to the thread that created it. The switch callback posts MSG_SWITCHDONE,
 * and the upgrade thread posts MSG_UPGRADEDONE carrying an AlertDialog.Builder. handleMessage
 * dismisses the dialog, then either refreshes the background or shows the upgrade results. The
 * threads, handler and dialogs all reach the activity through mView, which setView and
 * doOnStartWork can replace, so a restarted activity picks up running work.
 */
package com.elvito.wallswitch.presenter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvito.wallswitch.Globals;
import com.elvito.wallswitch.R;
import com.elvito.wallswitch.common.ExceptionFormatter;
import com.elvito.wallswitch.common.ExceptionHandler;
import com.elvito.wallswitch.common.UpgradeManager;
import com.elvito.wallswitch.model.SwitchRunner;
import com.elvito.wallswitch.model.WallSwitchVersions;
import com.elvito.wallswitch.model.WallpaperManager;
import com.elvito.wallswitch.settings.Settings;
import com.elvito.wallswitch.view.WallSwitchMain;

public class WallSwitchMainPresenter {
    /**
     * Volatile so the background threads and their exception handlers read the activity most
     * recently set by setView or doOnStartWork, not a stale one.
     */
    private volatile WallSwitchMain mView;

    public WallSwitchMainPresenter(WallSwitchMain view) {
        mView = view;
    }

    public void setView(WallSwitchMain view) {
        mView = view;
    }

    //A background thread that runs SwitchRunner.
    private Thread mSwitchThread = null;

    /**
     * Launches a background thread that calls on SwitchRunner to set the new
     * wallpaper.
     */
    public void doSwitchNow() {
        // While WallpaperManager reports it is locked, no thread is started and the user only sees
        // a short toast.
        if (WallpaperManager.isLocked()) {
            Toast.makeText(mView, mView.getString(R.string.widget_toast_inprogress),
                    Toast.LENGTH_SHORT).show();
        } else {

            // Make sure that there are current folders available to switch to.
            Settings settings = new Settings(mView);
            // Zero enabled buckets block the switch only when file-system sources are enabled;
            // with them disabled the switch goes ahead regardless.
            if (settings.FileSystemSettings.isEnabled()
                    && settings.FileSystemSettings.getEnabledBuckets().size() == 0) {
                Toast.makeText(mView, mView.getString(R.string.widget_toast_nofolders),
                        Toast.LENGTH_SHORT).show();
            } else {
                // The dialog is shown before the thread starts, so it is already on screen when
                // the callback's message arrives to dismiss it.
                showProgDialog(mView.getString(R.string.switch_progressbar_text));

                SwitchRunner.SwitchRunnerCallback callback = new SwitchRunner.SwitchRunnerCallback() {
                    public void doCallback() {
                        // The callback runs on the switch thread, so it only posts a message; all
                        // UI work then happens in handleMessage on the handler's thread.
                        if (mMessageHandler != null) {
                            mMessageHandler.sendEmptyMessage(MSG_SWITCHDONE);
                        }
                    }
                };
                // The thread reference is kept so doOnStartWork can tell whether a switch is still
                // running after the activity restarts.
                mSwitchThread = new Thread(new SwitchRunner(new Settings(mView), mView, false, callback));
                // Reports through whatever mView holds at crash time, which may be a newer
                // activity than the one that started the switch, and then finishes it.
                mSwitchThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                    public void uncaughtException(Thread thread, Throwable ex) {
                        Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(ex));
                        ExceptionHandler.handleException(mView, ex);
                        mView.finish();
                    }
                });
                mSwitchThread.start();
            }
        }
    }

    /**
     * Handles all messages from background threads for this activity.
     */
    private volatile Handler mMessageHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Both message types are sent only after showProgDialog has run, so _progDialog is set
            // here; it may be the dialog re-created by doOnStartWork.
            if (_progDialog.isShowing()) {
                _progDialog.dismiss();
            }

            if (msg.what == MSG_SWITCHDONE) {
                // Clearing the reference stops doOnStartWork from re-showing the wait dialog once
                // the switch has finished.
                mSwitchThread = null;
                updateBackground();
                Toast.makeText(mView, mView.getString(R.string.main_switchedtoast), Toast.LENGTH_SHORT)
                        .show();
            } else if (msg.what == MSG_UPGRADEDONE) {
                // performUpgrade may return null, in which case the dialog is dismissed and
                // nothing else is shown.
                if (msg.obj != null) {
                    //When the upgrade finishes, display the results in a message box.
                    AlertDialog.Builder upgradeMessage = (AlertDialog.Builder) msg.obj;
                    upgradeMessage.create().show();
                }
            }
        }
    };
    /**
     * Message codes that handleMessage dispatches on; the two values must stay distinct.
     */
    private final int MSG_SWITCHDONE = 1;
    private final int MSG_UPGRADEDONE = 2;

    /**
     * Checks to see if an upgrade needs to be run on this version.
     */
    public void checkVersion() {
        //If we haven't run this version yet, upgrade.
        if (WallSwitchVersions.needsUpgrade(mView)) {
            // A null current version means no earlier install is recorded, so the dialog uses the
            // install wording rather than the upgrade wording.
            if (UpgradeManager.getCurrentVersion(mView) == null) {
                showProgDialog(mView.getString(R.string.main_performinginstall));
            } else {
                showProgDialog(mView.getString(R.string.main_performingupgrade));
            }

            Runnable doUpgrade = new Runnable() {

                public void run() {
                    // performUpgrade runs on this background thread; only its Builder travels in
                    // msg.obj, and the dialog is created and shown later on the handler's thread.
                    Message msg = Message.obtain(mMessageHandler, MSG_UPGRADEDONE,
                            WallSwitchVersions.performUpgrade(mView));
                    mMessageHandler.sendMessage(msg);
                }

            };

            Thread upgradeThread = new Thread(doUpgrade);
            upgradeThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                public void uncaughtException(Thread thread, Throwable ex) {
                    Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(ex));
                    ExceptionHandler.handleException(mView, ex);
                    mView.finish();
                }
            });
            upgradeThread.start();
        }
    }

    /**
     * Sets the background to the current wallpaper.
     */
    public void updateBackground() {
        // Update the background image
        Drawable d = mView.getWallpaper();
        // DARKEN keeps the darker of each wallpaper pixel and dark gray, dimming bright areas
        // behind the screen's content.
        d.setColorFilter(new PorterDuffColorFilter(Color.DKGRAY, PorterDuff.Mode.DARKEN));
        ((BitmapDrawable) d).setGravity(Gravity.CENTER);
        LinearLayout layout = (LinearLayout) mView.findViewById(R.id.main_layout);
        layout.setBackgroundDrawable(d);

        Settings settings = new Settings(mView);
        // Update "Currently showing:" label with the current wallpaper's
        // display name
        TextView txtCurr = (TextView) mView.findViewById(R.id.main_txtCurrentlyShowing);
        // The label text is the localized prefix, a space, then the display name stored in
        // Settings.
        txtCurr.setText(String.format("%s %s", mView.getString(R.string.main_currentlyshowing),
                settings.getCurrentWallpaperDisplayName()));
    }

    private ProgressDialog _progDialog;

    private void showProgDialog(String waitMessage) {
        // Indeterminate and non-cancelable. Each call replaces _progDialog, so an earlier dialog
        // is no longer tracked and would not be dismissed by handleMessage.
        _progDialog = ProgressDialog.show(mView, null, waitMessage, true, false);
    }

    /**
     * Called from onStart().
     */
    public void doOnStartWork(WallSwitchMain mainView) {
        Log.i(Globals.LOGGING_TAG, "doOnStartWork");
        // Rebinds the presenter to the newly started activity before any dialog is created on it.
        mView = mainView;
        //If we have a background thread going on, display the please wait
        // dialog.
        if (mSwitchThread != null && mSwitchThread.isAlive()) {
            // The old dialog belonged to the previous activity, so a new one is shown on this
            // activity and later dismissed by handleMessage.
            showProgDialog(mView.getString(R.string.switch_progressbar_text));
        }
    }


}
