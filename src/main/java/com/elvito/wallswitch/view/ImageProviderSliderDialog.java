/*
 * Shows a titled dialog with a slider whose value, read as a percentage, is split between two
 * labelled shares, and passes the chosen value to a listener when the OK button is pressed. The
 * seek bar listener keeps both labels in step as the slider moves.
 */
package com.elvito.wallswitch.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvito.wallswitch.R;

public class ImageProviderSliderDialog extends AlertDialog implements DialogInterface.OnClickListener {
	final private SeekBar mSeekBar;
	final private TextView mSdPctText;
	final private TextView mImgRevPctText;
	final private String mSdTextBase;
	final private String mImgRevTextBase;
	int mInitialProgress;
	private final OnSliderSetListener mCallback;

	/**
	 * Receives the slider's progress when OK is pressed; the dialog itself is passed along so one
	 * listener can tell several dialogs apart.
	 */
	public interface OnSliderSetListener {
		void onSliderSet(ImageProviderSliderDialog dialog, int percent);
	}

	public ImageProviderSliderDialog(Context context, OnSliderSetListener callBack, int initialPercent) {
		this(context,android.R.style.Theme_Dialog, callBack, initialPercent);
	}

	public ImageProviderSliderDialog(Context context, int theme, OnSliderSetListener callback, int initialPercent) {
		super(context, theme);
		mInitialProgress = initialPercent;
		mCallback = callback;
		setTitle(context.getText(R.string.slider_title));
		// extra character separate button text from control
		setButton(DialogInterface.BUTTON_NEUTRAL, "  " + context.getText(R.string.ok), this);
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.slider, null);
		setView(view);
		mSeekBar = (SeekBar) view.findViewById(R.id.seek);
		mSdPctText = (TextView)view.findViewById(R.id.txtSDPct);
		mImgRevPctText = (TextView)view.findViewById(R.id.txtImgRevPct);
		
		// pull the string templates out of the resources
		mSdTextBase = context.getString(R.string.slider_left_text);
		mImgRevTextBase = context.getString(R.string.slider_right_text);

		// wireup all the events and initial settings
		mSeekBar.setOnSeekBarChangeListener(mSeekBar_Change);
		// The change listener is attached first, so setting the initial value can refresh both
		// labels.
		mSeekBar.setProgress(mInitialProgress);
		mSeekBar.setProgressDrawable(context.getResources().getDrawable(R.drawable.slider_progress_horizontal));
		mSeekBar.setSelected(true);
	}

	SeekBar.OnSeekBarChangeListener mSeekBar_Change = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// The left label shows the remainder and the right one shows the progress itself:
			// progress 30 shows 70% on the left and 30% on the right.
			mSdPctText.setText(String.format(" %s\n %d%%", mSdTextBase, 100-progress));
			mImgRevPctText.setText(String.format("%s \n%d%% ", mImgRevTextBase, progress));
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	/**
	 * Only the neutral button is registered with this listener, so any click here reports the
	 * current progress.
	 */
	public void onClick(DialogInterface dialog, int which) {
		mCallback.onSliderSet(this, mSeekBar.getProgress());
	}
}
