/*
 * Plain mutable holder with no checks: every field starts null and changes only through its
 * setter.
 */
package com.elvito.wallswitch.model;

import android.graphics.Bitmap;

/**
 * A picture fetched by an image provider: its bitmap, the name it is stored under, the name shown
 * to the user and the provider's id for it.
 */
public class Wallpaper {
	private Bitmap mImage;
	private String mName;
	private String mDisplayName;
	private String mId;

	public Bitmap getImage() {
		return mImage;
	}

	public void setImage(Bitmap image) {
		mImage = image;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public void setDisplayName(String displayName) {
		mDisplayName = displayName;
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	@Override
	public String toString() {
		// Gives the stored name rather than the display name, and null until setName has been
		// called.
		return mName;
	}
}
