package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

/**
 * Stand-in for an Android 16 class that Robolectric's wallpaper shadow refers to and the Android 15
 * classes it runs on lack. Nothing in the app uses it; it only lets WallpaperManager calls run.
 */
public final class WallpaperDescription {
	/**
	 * Always returns an empty set of crop hints, unlike the platform class, which returns the
	 * hints it was built with.
	 */
	public SparseArray<Rect> getCropHints() {
		return new SparseArray<Rect>();
	}
}
