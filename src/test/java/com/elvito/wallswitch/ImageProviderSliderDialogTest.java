/*
 * Checks that the slider dialog shows complementary shares on its two labels and updates them as
 * the seek bar moves. It also checks that the neutral button hands the chosen percentage to the
 * callback.
 */
package com.elvito.wallswitch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvito.wallswitch.view.ImageProviderSliderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProviderSliderDialogTest {
	@Test
	public void sliderShowsBothSharesAndReportsThePercentage() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		// A one-element array lets the lambda record the value; -1 shows that the callback never
		// ran.
		int[] reported = { -1 };
		ImageProviderSliderDialog slider = new ImageProviderSliderDialog(activity, (dialog, percent) -> reported[0] = percent, 30);
		slider.show();
		TextView sdCard = (TextView) slider.findViewById(R.id.txtSDPct);
		TextView gallery = (TextView) slider.findViewById(R.id.txtImgRevPct);
		// Given 30, the other label shows 100 - 30 = 70; after the move to 80 it shows 20.
		assertEquals(" 存储卡\n 70%", sdCard.getText().toString());
		assertEquals("网络图库 \n30% ", gallery.getText().toString());

		((SeekBar) slider.findViewById(R.id.seek)).setProgress(80);
		assertEquals(" 存储卡\n 20%", sdCard.getText().toString());
		assertEquals("网络图库 \n80% ", gallery.getText().toString());

		slider.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.idle();
		assertEquals(80, reported[0]);
	}
}
