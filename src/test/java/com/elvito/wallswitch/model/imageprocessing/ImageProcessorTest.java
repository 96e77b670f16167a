/*
 * Checks how ImageProcessor fits a picture to a 100x200 wallpaper under each processing method,
 * and where it draws a watermark. fit() stores the method name in the settings, wraps the picture
 * in a Wallpaper, calls processImage and reads back the image. Test pictures are built in memory
 * from vertical colour bands, so reading one pixel tells which band, or which black bar, ended up
 * at that point.
 */
package com.elvito.wallswitch.model.imageprocessing;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;

import com.elvito.wallswitch.Host;
import com.elvito.wallswitch.model.Wallpaper;
import com.elvito.wallswitch.settings.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageProcessorTest {
	// The wallpaper: 100 wide, 200 high.
	private static final int WIDTH = 100, HEIGHT = 200;
	private final Settings settings = new Settings(Host.app());
	private final ImageProcessor processor = new ImageProcessor(settings, Host.app());

	@Rule
	public TemporaryFolder pictures = new TemporaryFolder();

	@Test
	public void autoLetterboxesFromTwentyPercentOfBarsAndCropsBelow() {
		// 50x80 scales to 100x160: bars cover 20% of the screen. 50x85 scales to 100x170: 15%.
		assertEquals(Color.BLACK, fit("Auto", bands(50, 80, Color.RED)).getPixel(50, 5));
		// At 15% the picture is cropped to fill the screen instead, so even the top row is red.
		assertEquals(Color.RED, fit("Auto", bands(50, 85, Color.RED)).getPixel(50, 5));
	}

	@Test
	public void letterboxCentresThePictureBetweenBlackBars() {
		Bitmap wide = fit("Letterbox", bands(50, 80, Color.RED));
		assertEquals(WIDTH, wide.getWidth());
		assertEquals(HEIGHT, wide.getHeight());
		// 160 rows of picture in a 200-row wallpaper leave 40 rows of bar, 20 above and 20 below,
		// so the red rows are 20 to 179.
		assertEquals(Color.BLACK, wide.getPixel(50, 19));
		assertEquals(Color.RED, wide.getPixel(50, 20));
		assertEquals(Color.RED, wide.getPixel(50, 179));
		assertEquals(Color.BLACK, wide.getPixel(50, 180));

		// 20x100 scales to 40x200, 30 columns of black either side.
		Bitmap tall = fit("Letterbox", bands(20, 100, Color.RED));
		// Here the height limits the scale: 200/100 = 2, against 100/20 = 5 for the width.
		assertEquals(Color.BLACK, tall.getPixel(29, 100));
		assertEquals(Color.RED, tall.getPixel(30, 100));
		assertEquals(Color.RED, tall.getPixel(69, 100));
		assertEquals(Color.BLACK, tall.getPixel(70, 100));
	}

	@Test
	public void letterboxKeepsADecodedPictureThatIsAlreadyAsWideAsTheWallpaper() throws Exception {
		// Decoded from a file, as the switch does, the picture is immutable: scaling it to its own
		// size gives back the same bitmap.
		String path = Host.picture(pictures.getRoot(), "square.png", WIDTH, WIDTH, Color.RED).getPath();
		// A 100x100 picture needs a scale of 1 to fill the width, which leaves 100 rows of bar
		// split 50 and 50. Bars cover half the screen, so Auto letterboxes.
		Bitmap fitted = fit("Auto", BitmapFactory.decodeFile(path));
		assertEquals(WIDTH, fitted.getWidth());
		assertEquals(HEIGHT, fitted.getHeight());
		assertEquals(Color.BLACK, fitted.getPixel(50, 49));
		assertEquals(Color.RED, fitted.getPixel(50, 50));
		assertEquals(Color.RED, fitted.getPixel(50, 149));
		assertEquals(Color.BLACK, fitted.getPixel(50, 150));
	}

	@Test
	public void cropKeepsTheMiddleOfThePicture() {
		// Three bands across a wide picture and down a tall one: only the middle band is left.
		Bitmap wide = fit("Crop", bands(300, 200, Color.RED, Color.GREEN, Color.BLUE));
		// A 600x100 picture turned a quarter becomes 100x600 with bands running across it. Filling
		// the width keeps a scale of 1, and the middle 200 rows, 200 to 399, are the green band.
		Bitmap tall = fit("Crop", rotate(bands(600, 100, Color.RED, Color.GREEN, Color.BLUE)));
		for (Bitmap cropped : new Bitmap[] { wide, tall }) {
			assertEquals(WIDTH, cropped.getWidth());
			assertEquals(HEIGHT, cropped.getHeight());
			// Green in opposite corners shows that no red or blue is left anywhere along the
			// edges.
			assertEquals(Color.GREEN, cropped.getPixel(0, 0));
			assertEquals(Color.GREEN, cropped.getPixel(WIDTH - 1, HEIGHT - 1));
		}
	}

	@Test
	public void watermarkSitsOnTheBottomEdgeHalfADisplayLeftOfTheCentre() {
		Wallpaper wallpaper = new Wallpaper();
		wallpaper.setImage(bands(640, 100, Color.BLACK));
		ShapeDrawable mark = new ShapeDrawable(new RectShape());
		mark.getPaint().setColor(Color.GREEN);
		mark.setIntrinsicWidth(20);
		mark.setIntrinsicHeight(10);

		processor.applyWatermark(wallpaper, mark);

		// The picture's centre column is 640/2 = 320. The mark's left edge is expected half the
		// display width left of it, whatever display size the test runs with.
		int left = 320 - Host.app().getResources().getDisplayMetrics().widthPixels / 2;
		Bitmap image = wallpaper.getImage();
		// The 10-pixel-high mark should fill rows 90 to 99 and the 20 columns starting at left.
		// The black pixels around it show it is drawn at exactly that size.
		assertEquals(Color.GREEN, image.getPixel(left, 90));
		assertEquals(Color.GREEN, image.getPixel(left + 19, 99));
		assertEquals(Color.BLACK, image.getPixel(left - 1, 95));
		assertEquals(Color.BLACK, image.getPixel(left + 20, 95));
		assertEquals(Color.BLACK, image.getPixel(left, 89));
	}

	/**
	 * processImage takes the height before the width. The width and height assertions in the tests
	 * confirm this order.
	 */
	private Bitmap fit(String method, Bitmap picture) {
		settings.setProcessingMethod(method);
		Wallpaper wallpaper = new Wallpaper();
		wallpaper.setImage(picture);
		processor.processImage(wallpaper, HEIGHT, WIDTH);
		return wallpaper.getImage();
	}

	/**
	 * A picture of equal vertical bands, left to right, in the given colours.
	 */
	private static Bitmap bands(int width, int height, int... colors) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// x * colors.length / width maps a column to its band. For example, width 300 with
				// 3 colours gives band 0 for x from 0 to 99, band 1 for 100 to 199, and band 2 for
				// 200 to 299.
				picture.setPixel(x, y, colors[x * colors.length / width]);
			}
		}
		return picture;
	}

	private static Bitmap rotate(Bitmap picture) {
		android.graphics.Matrix quarterTurn = new android.graphics.Matrix();
		quarterTurn.postRotate(90);
		// A 90-degree turn swaps the sides, so 600x100 becomes 100x600.
		return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), quarterTurn, false);
	}
}
