package com.elvito.wallswitch.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elvito.wallswitch.R;

/**
 * Dialog around an IntervalPicker whose title follows the picker's value; only the Set button
 * reports the interval to the callback.
 */
public class IntervalPickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener, IntervalPicker.OnIntervalChangedListener {

    private final IntervalPicker mIntervalPicker;
    private final OnIntervalSetListener mCallback;

    int mInitialDays;
    int mInitialHours;
    int mInitialMinutes;

    /**
     * Three number and suffix pairs; the suffixes are the literals passed in updateTitle, while
     * DAY, HOUR and MINUTE serve only as bundle keys.
     */
    private static final String TITLE_FORMAT = "%d%s : %d%s : %d%s";
    private static final String DAY = "day";
    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";

    /**
     * The callback interface used to indicate the user is done filling in
     * the interval (they clicked on the 'Set' button).
     */
    public interface OnIntervalSetListener {

        /**
         * @param view The view associated with this listener.
         * @param days The days that were set.
         * @param hours The hours that were set.
         * @param minutes The minutes that were set.
         */
        void onIntervalSet(IntervalPicker view, int days, int hours, int minutes);
    }

    /**
     * @param context Parent.
     * @param callBack How parent is notified.
     * @param days The initial day.
     * @param hours The initial hour.
     * @param minutes The initial minute.
     */
    public IntervalPickerDialog(Context context,
            OnIntervalSetListener callBack,
            int days, int hours, int minutes) {
        this(context, android.R.style.Theme_Dialog, callBack, days, hours, minutes);
    }

    /**
     * @param context Parent.
     * @param theme the theme to apply to this dialog
     * @param callBack How parent is notified.
     * @param days The initial day.
     * @param hours The initial hour.
     * @param minutes The initial minute.
     */
    public IntervalPickerDialog(Context context,
            int theme,
            OnIntervalSetListener callBack,
            int days, int hours, int minutes) {
        super(context, theme);
        mCallback = callBack;
        mInitialDays = days;
        mInitialHours = hours;
        mInitialMinutes = minutes;

        // The title is set here so it shows the initial interval before the user changes anything.
        updateTitle(mInitialDays, mInitialHours, mInitialMinutes);

        setButton(context.getText(R.string.date_time_set), this);
        // Cancel has no listener and only dismisses, so onClick runs only for Set and need not
        // check which.
        setButton2(context.getText(R.string.cancel), (OnClickListener) null);

        setIcon(R.drawable.ic_dialog_time);
        
        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.interval_picker_dialog, null);
        setView(view);
        mIntervalPicker = (IntervalPicker) view.findViewById(R.id.timePicker);

        // initialize state
        mIntervalPicker.setCurrentDays(mInitialDays);
        mIntervalPicker.setCurrentHours(mInitialHours);
        mIntervalPicker.setCurrentMinutes(mInitialMinutes);
        // Registered after the initial values, whose title was already set above.
        mIntervalPicker.setOnIntervalChangedListener(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null callback, Set only dismisses the dialog.
        if (mCallback != null) {
            mIntervalPicker.clearFocus();
            mCallback.onIntervalSet(mIntervalPicker, mIntervalPicker.getCurrentDays(),
                    mIntervalPicker.getCurrentHours(), mIntervalPicker.getCurrentMinutes());
        }
    }

    public void onIntervalChanged(IntervalPicker view, int days, int hours, int minutes) {
        updateTitle(days, hours, minutes);
    }

    /**
     * Changes only the picker; the mInitial fields stay as given, and the title follows only
     * through onIntervalChanged.
     */
    public void updateInterval(int days, int hours, int minutes) {
        mIntervalPicker.setCurrentDays(days);
        mIntervalPicker.setCurrentHours(hours);
        mIntervalPicker.setCurrentMinutes(minutes);
    }

    private void updateTitle(int days, int hours, int minutes) {
        setTitle(String.format(TITLE_FORMAT, days, "\u5929", hours, "\u5c0f\u65f6", minutes, "\u5206"));
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // The current picker values are saved, not the initial ones, so edits survive the dialog
        // being recreated.
        state.putInt(DAY, mIntervalPicker.getCurrentDays());
        state.putInt(HOUR, mIntervalPicker.getCurrentHours());
        state.putInt(MINUTE, mIntervalPicker.getCurrentMinutes());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // getInt returns 0 for a missing key, so an absent entry restores as zero.
        int day = savedInstanceState.getInt(DAY);
        int hour = savedInstanceState.getInt(HOUR);
        int minute = savedInstanceState.getInt(MINUTE);
        mIntervalPicker.setCurrentDays(day);
        mIntervalPicker.setCurrentHours(hour);
        mIntervalPicker.setCurrentMinutes(minute);
        // The title is refreshed explicitly below rather than relying on the setters to notify the
        // listener.
        mIntervalPicker.setOnIntervalChangedListener(this);
        updateTitle(day, hour, minute);
    }

}
