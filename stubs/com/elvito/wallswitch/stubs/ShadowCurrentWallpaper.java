package com.elvito.wallswitch.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Stand-in for the device's wallpaper service, registered for every run in robolectric.properties.
 * Robolectric's Context.getWallpaper() is always null, where a device gives the current wallpaper:
 * here it is the bitmap last set with setWallpaper, or a plain default wallpaper of the display's
 * size. Like a device, the service keeps its own copy of a set bitmap, so the caller may recycle
 * its own.
 */
@Implements(WallpaperManager.class)
public class ShadowCurrentWallpaper extends ShadowWallpaperManager {
	private static final int DEFAULT_WALLPAPER_COLOR = Color.rgb(0x3f, 0x6f, 0xa0);

	@Implementation
	@Override
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		Bitmap copy = (fullImage == null) ? null : fullImage.copy(fullImage.getConfig(), false);
		return super.setBitmap(copy, visibleCropHint, allowBackup, which);
	}

	@Implementation
	protected Drawable getDrawable() {
		Bitmap current = getBitmap(WallpaperManager.FLAG_SYSTEM);
		if (current == null) {
			DisplayMetrics display = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
			// With no bitmap set, a solid colour of display size stands in, where a device gives
			// its built-in default wallpaper.
			current = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
			current.eraseColor(DEFAULT_WALLPAPER_COLOR);
		}
		return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), current);
	}
}
