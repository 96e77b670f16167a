/*
 * Backs the preferences screen. It builds the About, EULA and folder-selection dialogs, formats
 * the summaries for the interval and folder preferences, opens the interval picker, and
 * reschedules the switch alarm when a service or interval key changes. State is shared through the
 * Settings and view passed in at construction. The folder dialog writes the checked buckets back
 * through mSettings when Close is pressed. The interval picker writes through a fresh Settings
 * built from its own context. Every preference change ends with the view refreshing its summaries.
 */
package com.elvito.wallswitch.presenter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.util.Log;

import com.elvito.wallswitch.Globals;
import com.elvito.wallswitch.R;
import com.elvito.wallswitch.common.ExceptionFormatter;
import com.elvito.wallswitch.common.ExceptionHandler;
import com.elvito.wallswitch.common.IntervalPicker;
import com.elvito.wallswitch.common.IntervalPickerDialog;
import com.elvito.wallswitch.common.IntervalPickerDialog.OnIntervalSetListener;
import com.elvito.wallswitch.model.WallSwitchVersions;
import com.elvito.wallswitch.model.WallpaperManager;
import com.elvito.wallswitch.settings.FileSystemSettings;
import com.elvito.wallswitch.settings.FileSystemSettings.Bucket;
import com.elvito.wallswitch.settings.Settings;
import com.elvito.wallswitch.view.WallSwitchPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;

public class WallSwitchPreferencesPresenter {

    Settings mSettings;
    WallSwitchPreferences mView;

    public WallSwitchPreferencesPresenter(Settings settings, WallSwitchPreferences view) {
        mView = view;
        mSettings = settings;
    }

    /**
     * Gets an AlertDialog.Builder for the about message.
     */
    public Builder getAboutMessageBuilder() {
        Builder message = new AlertDialog.Builder(mView);
        // The title resource is a format string whose placeholder receives the current version.
        message.setTitle(String.format(mView.getString(R.string.about_Title),
                WallSwitchVersions.getCurrentVersion(mView)));
        message.setCancelable(true);
        message.setNeutralButton(R.string.about_Close, null);
        message.setIcon(R.drawable.icon);
        message.setMessage(R.string.about_Message);

        return message;
    }

    /**
     * Gets an AlertDialog.Builder for the eula.
     */
    public Builder getEulaBuilder() {
        Builder message = new AlertDialog.Builder(mView);
        message.setTitle(R.string.eula_Title);
        message.setCancelable(true);
        message.setNeutralButton(R.string.eula_Close, null);

        // readEula yields the EULA asset's text, or an empty string if reading fails, so the
        // dialog may open with an empty body.
        message.setMessage(readEula(mView));

        return message;
    }

    /**
     * Only the service and interval keys reschedule the alarm, but every key refreshes the
     * summaries.
     */
    public void handlePreferenceChanged(String key) {
        //If the service or its interval changed, reschedule the alarm accordingly.
        if (key.equals(Settings.SERVICE)
                || key.equals(Settings.INTERVAL_DAY)
                || key.equals(Settings.INTERVAL_HOUR)
                || key.equals(Settings.INTERVAL_MIN)) {

            // A new WallpaperManager is built on each change and given the interval freshly read
            // from mSettings.
            new WallpaperManager(mSettings, mView).setAlarm(mSettings.getSwitchInterval());
        }

        mView.updatePreferenceSummaries();
    }

    public AlertDialog.Builder getBucketSelectorBuilder() {
        // The buckets are copied into a local list so that index i matches names[i] and states[i]
        // for the Close handler.
        final List<Bucket> buckets = new LinkedList<Bucket>();
        try {
            buckets.addAll(mSettings.FileSystemSettings.getBuckets());
        } catch (Exception ex) {
            Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(ex));
            AlertDialog.Builder errMsg = new AlertDialog.Builder(mView);
            errMsg.setTitle(R.string.prefBucket_ErrMsg_Title);
            errMsg.setMessage(R.string.prefBucket_ErrMsg);
            errMsg.setNeutralButton(R.string.ok, null);
            return errMsg;
        }
        // Parallel arrays; for example, buckets A (enabled) and B (disabled) give names {A, B} and
        // states {true, false}.
        final String[] names = new String[buckets.size()];
        final boolean[] states = new boolean[buckets.size()];

        for (int i = 0; i < buckets.size(); i++) {
            names[i] = buckets.get(i).getName();
            states[i] = buckets.get(i).getIsEnabled();
        }

        Builder builder = new AlertDialog.Builder(mView);
        builder.setTitle(R.string.prefBucket_DialogTitle);
        builder.setCancelable(true);
        // Choices are saved only on Close. Cancelling with back leaves Settings unchanged, because
        // the toggled states array is read nowhere else.
        builder.setNeutralButton(R.string.about_Close, new OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                final List<Bucket> activeBuckets = new LinkedList<Bucket>();
                for (int i = 0; i < buckets.size(); i++) {
                    if (states[i]) {
                        activeBuckets.add(buckets.get(i));
                    }
                }
                try {
                    // Passes the checked buckets in dialog order; if the user unchecks A and
                    // checks B, activeBuckets is {B}.
                    mSettings.FileSystemSettings.setEnabledBuckets(activeBuckets);
                } catch (JSONException ex) {
                    Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(ex));
                    ExceptionHandler.handleException(mView, ex);
                    // On a save failure the error is logged and reported, and the options menu is
                    // closed.
                    mView.closeOptionsMenu();
                }

            }
        });

        // The states array is updated in place by the dialog as items are toggled.
        builder.setMultiChoiceItems(names, states, new DialogInterface.OnMultiChoiceClickListener() {
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {

            }
        });
        return builder;
    }


    public String getIntervalSummary() {
        String summary;
        if (!mSettings.isServiceEnabled()) {
            summary = mView.getString(R.string.prefService_Off);
        } else {
            StringBuilder dateStr = new StringBuilder();
            // Parts are ordered day, hour, minute, the same order showIntervalPicker passes to the
            // picker.
            int[] interval = mSettings.getSwitchIntervalParts();

            // Hours appear whenever days are nonzero, and minutes whenever any part is nonzero;
            // for example {0,2,30} gives "2小时 30分钟", {1,0,0} gives "1天 0小时 0分钟", and {0,0,0} gives
            // the never_switch text.
            if (interval[0] != 0) {
                dateStr.append(String.valueOf(interval[0]) + "天 ");
            }
            if (interval[1] != 0 || interval[0] != 0) {
                dateStr.append(String.valueOf(interval[1]) + "小时 ");
            }
            if (interval[2] == 0 && interval[1] == 0 && interval[0] == 0) {
                dateStr.append(mView.getString(R.string.never_switch));
            } else {
                dateStr.append(String.valueOf(interval[2]) + "分钟");
            }
            // The assembled interval text fills the placeholder in the prefInterval_Summary format
            // string.
            summary = String.format(mView.getString(R.string.prefInterval_Summary), dateStr
                    .toString());
        }
        return summary;
    }

    public String getBucketsSummary() {
        // Without a mounted SD card the buckets are not read at all, and a fixed message is
        // returned.
        if (FileSystemSettings.isSdMounted()) {
            //Summarize the currently enabled folders.
            final List<Bucket> enabledBuckets = mSettings.FileSystemSettings.getEnabledBuckets();
            final StringBuilder output = new StringBuilder();
            for (int i = 0; i < enabledBuckets.size(); i++) {
                output.append(enabledBuckets.get(i).getName() + ", ");
            }
            // Trims the trailing ", " left by the loop; for example, "A, B, " becomes "A, B".
            if (output.length() > 2) {
                output.delete(output.length() - 2, output.length());
            }

            if (output.length() == 0) {
                return mView.getString(R.string.no_folders);
            } else {
                return output.toString();
            }
        } else {
            return mView.getString(R.string.prefBucket_SummaryNoSd);
        }
    }

    public void showIntervalPicker() {
        final OnIntervalSetListener intervalListener = new OnIntervalSetListener() {
            public void onIntervalSet(IntervalPicker view, int timeDay, int timeHour, int timeMinute) {
                // Saves through a new Settings built from the picker's context, not through
                // mSettings.
                Settings settings = new Settings(view.getContext());
                settings.setSwitchInterval(timeDay, timeHour, timeMinute);
            }
        };
        // The picker opens preset to the currently stored day, hour and minute.
        final int[] currInterval = mSettings.getSwitchIntervalParts();
        final IntervalPickerDialog dlg = new IntervalPickerDialog(mView, intervalListener,
                currInterval[0], currInterval[1], currInterval[2]);

        dlg.show();
    }

    public void showReleaseNotes() {
        WallSwitchVersions.showAllReleaseNotes(mView);
    }

    /**
     * Reads the "EULA" asset from mView line by line, ending each line with '\n', and returns the
     * builder itself. On an IOException it logs and returns "". The reader is closed in finally,
     * where close failures are only logged.
     */
    private CharSequence readEula(Context context) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(mView.getAssets().open("EULA")));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(e));
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(Globals.LOGGING_TAG, ExceptionFormatter.formatException(e));
                }
            }
        }
    }
}
