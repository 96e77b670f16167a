/*
 * Contract for a switchable image source that reports bucket availability and fetches a wallpaper
 * sized to a given rectangle.
 */
package com.elvito.wallswitch.interfaces;

import android.graphics.Rect;

import com.elvito.wallswitch.model.Wallpaper;

public interface IImageProvider {

	public abstract boolean hasBucketsAvailable();

	public abstract Wallpaper fetchWallpaper(Rect size);

	public abstract void enable();

	public abstract void disable();

	public abstract Boolean isEnabled();

}
