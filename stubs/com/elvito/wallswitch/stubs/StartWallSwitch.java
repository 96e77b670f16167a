package com.elvito.wallswitch.stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvito.wallswitch.R;
import com.elvito.wallswitch.view.WallSwitchMain;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, run by Robolectric as the host's part of a device: serves the pictures under the
 * folder in the system property wallswitch.pictures (default stubs/pictures) as the media store,
 * opens the launcher activity, lets the first-install step finish, prints the main screen's texts
 * and writes a picture of it to target/main-screen.png. It clicks nothing.
 *
 * mvn -q test -Dtest=StartWallSwitch [-Dwallswitch.pictures=DIR]
 */
@RunWith(RobolectricTestRunner.class)
public class StartWallSwitch {
	@Test
	public void start() throws Exception {
		MediaStoreStandIn.install(new File(System.getProperty("wallswitch.pictures", "stubs/pictures")));
		WallSwitchMain main = Robolectric.buildActivity(WallSwitchMain.class).create().start().resume().visible().get();

		Dialog progress = ShadowDialog.getLatestDialog();
		long deadline = System.currentTimeMillis() + 30000;
		// The wait ends after 30 seconds even if the dialog is still showing. The screen is then
		// read as it stands, without failing.
		while (progress != null && progress.isShowing() && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
			shadowOf(getMainLooper()).idle();
		}

		System.out.println("Title: " + main.getTitle());
		System.out.println(((TextView) main.findViewById(R.id.main_txtCurrentlyShowing)).getText());
		System.out.println("[" + ((Button) main.findViewById(R.id.main_btnSwitchNow)).getText() + "] ["
				+ ((Button) main.findViewById(R.id.main_btnSettings)).getText() + "]");

		View screen = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(picture));
		File png = new File("target/main-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + png.getAbsolutePath());
	}
}
