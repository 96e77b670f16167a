package com.elvito.wallswitch.common;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elvito.wallswitch.R;

/**
 * A view for selecting a time interval (days, hours, minutes).
 */
public class IntervalPicker extends FrameLayout {
	/**
	 * A no-op callback used in the constructor to avoid null checks later in the code.
	 */
	private static final OnIntervalChangedListener NO_OP_CHANGE_LISTENER = new OnIntervalChangedListener() {
		// Shared stateless listener, so onTimeChanged can call the listener without a null check.
		public void onIntervalChanged(IntervalPicker view, int days, int hours, int minutes) {
		}
	};

	// states
	private int mCurrentDays = 0;
	private int mCurrentHours = 0;
	private int mCurrentMinutes = 0;

	// ui components
	private final NumberPicker mDayPicker;
	private final NumberPicker mHourPicker;
	private final NumberPicker mMinutePicker;

	// callbacks
	private OnIntervalChangedListener mOnIntervalChangedListener;

	public IntervalPicker(Context context) {
		this(context, null);
	}

	public IntervalPicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflating with attachToRoot true makes the pickers children of this view, which findViewById
	 * below relies on.
	 */
	public IntervalPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.interval_picker, this, true);

		// Day
		mDayPicker = (NumberPicker) findViewById(R.id.day);
		// Days 0-31, hours 0-23 and minutes 0-59. Each picker listener copies the new value into
		// its field and then notifies.
		mDayPicker.setRange(0, 31);
		mDayPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				mCurrentDays = newVal;
				onTimeChanged();
			}
		});

		// Hour
		mHourPicker = (NumberPicker) findViewById(R.id.hour);
		mHourPicker.setRange(0, 23);
		mHourPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				mCurrentHours = newVal;
				onTimeChanged();
			}
		});

		// Minute
		mMinutePicker = (NumberPicker) findViewById(R.id.minute);
		mMinutePicker.setRange(0, 59);
		mMinutePicker.setSpeed(100);
		// Shows minutes with two digits, for example 5 as "05".
		mMinutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		mMinutePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
			public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
				mCurrentMinutes = newVal;
				onTimeChanged();
			}
		});

		// This must be set before any picker or setter can fire onTimeChanged, because that call
		// dereferences the listener unguarded.
		setOnIntervalChangedListener(NO_OP_CHANGE_LISTENER);

		// Passes a disabled state from the XML attributes on to the child pickers.
		if (!isEnabled()) {
			setEnabled(false);
		}
	}

	/**
	 * Keeps the container and all three pickers enabled or disabled together.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mDayPicker.setEnabled(enabled);
		mMinutePicker.setEnabled(enabled);
		mHourPicker.setEnabled(enabled);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		// Saves only the three numbers. The pickers are rebuilt from them on restore.
		return new SavedState(superState, mCurrentDays, mCurrentHours, mCurrentMinutes);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The state always comes from onSaveInstanceState above, so the cast holds.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		// Each setter notifies the listener, so a restore fires three callbacks with partly
		// restored values.
		setCurrentDays(ss.getDay());
		setCurrentHours(ss.getHour());
		setCurrentMinutes(ss.getMinute());
	}

	/**
	 * Set the callback that indicates the time has been adjusted by the user.
	 * 
	 * @param onIntervalChangedListener
	 *            the callback, should not be null.
	 */
	public void setOnIntervalChangedListener(OnIntervalChangedListener onIntervalChangedListener) {
		// Passing null makes the next change throw NullPointerException.
		mOnIntervalChangedListener = onIntervalChangedListener;
	}

	/**
	 * @return The current days.
	 */
	public Integer getCurrentDays() {
		return mCurrentDays;
	}

	/**
	 * Set the current days.
	 */
	public void setCurrentDays(Integer currentDay) {
		// The value is stored as given, and a null argument throws on unboxing. The setter also
		// notifies the listener, not only user edits.
		mCurrentDays = currentDay;
		updateDayDisplay();
	}

	/**
	 * @return The current hour in the range (0-23).
	 */
	public Integer getCurrentHours() {
		return mCurrentHours;
	}

	/**
	 * Set the current hour.
	 */
	public void setCurrentHours(Integer currentHour) {
		mCurrentHours = currentHour;
		updateHourDisplay();
	}

	/**
	 * @return The current minute.
	 */
	public Integer getCurrentMinutes() {
		return mCurrentMinutes;
	}

	/**
	 * Set the current minute (0-59).
	 */
	public void setCurrentMinutes(Integer currentMinute) {
		mCurrentMinutes = currentMinute;
		updateMinuteDisplay();
	}

	/**
	 * Aligns this view on the hour picker's text baseline.
	 */
	@Override
	public int getBaseline() {
		return mHourPicker.getBaseline();
	}

	/**
	 * Set the state of the spinners appropriate to the current day.
	 */
	private void updateDayDisplay() {
		mDayPicker.setCurrent(mCurrentDays);
		onTimeChanged();
	}

	/**
	 * Set the state of the spinners appropriate to the current hour.
	 */
	private void updateHourDisplay() {
		mHourPicker.setCurrent(mCurrentHours);
		onTimeChanged();
	}

	/**
	 * Set the state of the spinners appropriate to the current minute.
	 */
	private void updateMinuteDisplay() {
		mMinutePicker.setCurrent(mCurrentMinutes);
		onTimeChanged();
	}

	/**
	 * Called when a value has changed. Invokes the callback with the current interval.
	 */
	private void onTimeChanged() {
		// Always reports all three fields, whichever one changed.
		mOnIntervalChangedListener.onIntervalChanged(this, getCurrentDays(), getCurrentHours(), getCurrentMinutes());
	}

	/**
	 * The callback used to indicate the user changes the time.
	 */
	public interface OnIntervalChangedListener {

		/**
		 * @param view
		 *            The view associated with this listener.
		 * @param days
		 *            The current days.
		 * @param hours
		 *            The current hour.
		 * @param minutes
		 *            The current minute.
		 */
		void onIntervalChanged(IntervalPicker view, int days, int hours, int minutes);
	}

	/**
	 * Class for managing state storing/restoring.
	 */
	private static class SavedState extends View.BaseSavedState {

		private final int mDays;
		private final int mHours;
		private final int mMinutes;

		/**
		 * Constructor called from {@link IntervalPicker#onSaveInstanceState()}
		 */
		private SavedState(Parcelable superState, int days, int hours, int minutes) {
			super(superState);
			mDays = days;
			mHours = hours;
			mMinutes = minutes;
		}

		/**
		 * Constructor called from {@link #CREATOR}
		 */
		private SavedState(Parcel in) {
			// Reads must follow the same order as writeToParcel: days, hours, minutes.
			super(in);
			mDays = in.readInt();
			mHours = in.readInt();
			mMinutes = in.readInt();
		}

		public int getDay() {
			return mDays;
		}

		public int getHour() {
			return mHours;
		}

		public int getMinute() {
			return mMinutes;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(mDays);
			dest.writeInt(mHours);
			dest.writeInt(mMinutes);
		}

		/**
		 * Parcelable requires this static CREATOR. The framework finds it by reflection, so it
		 * looks unused.
		 */
		@SuppressWarnings({ "unused", "hiding" })
		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}
}
