/*
 * Adapts the platform number picker to a different set of calls: setRange, setCurrent and setSpeed
 * forward to the framework setters, and setOnChangeListener wraps the caller's listener in a
 * framework one that passes this subclass rather than the base picker.
 */
package com.elvito.wallswitch.common;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The framework's number picker under the names that IntervalPicker calls.
 */
public class NumberPicker extends android.widget.NumberPicker {
	/**
	 * Shows a value with at least two digits, for example 5 as "05".
	 */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		public String format(int value) {
			// Values with three or more digits print in full, so 123 stays "123", and a negative
			// keeps its sign, so -5 gives "-5".
			return String.format("%02d", value);
		}
	};

	/**
	 * Called when the user changes the value; setCurrent does not call it.
	 */
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRange(int start, int end) {
		setMinValue(start);
		setMaxValue(end);
	}

	public void setCurrent(int current) {
		setValue(current);
	}

	/**
	 * @param speed Milliseconds between steps while a button is held.
	 */
	public void setSpeed(long speed) {
		setOnLongPressUpdateInterval(speed);
	}

	/**
	 * Only one listener is held; a second call replaces the first, because the framework keeps a
	 * single value-change listener.
	 */
	public void setOnChangeListener(final OnChangedListener listener) {
		setOnValueChangedListener(new OnValueChangeListener() {
			public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
				listener.onChanged(NumberPicker.this, oldVal, newVal);
			}
		});
	}
}
