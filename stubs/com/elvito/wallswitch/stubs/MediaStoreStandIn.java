package com.elvito.wallswitch.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Stand-in for Android's media store (authority "media"), which Robolectric serves with no rows.
 * content://media/external/images/media lists the picture files under a folder it is given, each
 * folder a bucket whose id is the hash of its lower-cased path, as on a device; the internal
 * store has no rows. Queries run through SQLite, so callers' projections and selections run as
 * written. The folder is scanned again at each query, as a media scanner would have seen it.
 */
public class MediaStoreStandIn extends ContentProvider {
	private static final String[] PICTURE_TYPES = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };

	private SQLiteDatabase mDatabase;
	private File mRoot;

	/**
	 * Serves the pictures under root as the media store, with external storage mounted.
	 */
	public static MediaStoreStandIn install(File root) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MediaStoreStandIn provider = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		provider.mRoot = root;
		return provider;
	}

	@Override
	public boolean onCreate() {
		mDatabase = SQLiteDatabase.create(null);
		for (String table : new String[] { "external", "internal" }) {
			// Only these four columns exist, so a projection or selection naming any other media
			// store column fails in SQLite, where the real store has that column.
			mDatabase.execSQL("CREATE TABLE " + table + " (" + MediaStore.Images.Media._ID + " INTEGER PRIMARY KEY, "
					+ MediaStore.Images.Media.DATA + " TEXT, " + MediaStore.Images.Media.BUCKET_ID + " INTEGER, "
					+ MediaStore.Images.Media.BUCKET_DISPLAY_NAME + " TEXT)");
		}
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String volume = uri.getPathSegments().get(0);
		if (volume.equals("external")) {
			mDatabase.delete(volume, null, null);
			scan(mRoot);
		}
		return mDatabase.query(volume, projection, selection, selectionArgs, null, null, sortOrder);
	}

	private void scan(File folder) {
		File[] files = (folder == null) ? null : folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file);
			} else if (isPicture(file.getName())) {
				ContentValues row = new ContentValues();
				row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
				row.put(MediaStore.Images.Media.BUCKET_ID, folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
				row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
				mDatabase.insert("external", null, row);
			}
		}
	}

	private static boolean isPicture(String name) {
		for (String type : PICTURE_TYPES) {
			if (name.toLowerCase(Locale.ROOT).endsWith(type)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, where the real media store gives the item's MIME type.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Writes always throw here, where the real media store accepts inserts.
		throw new UnsupportedOperationException("the media store stand-in is read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store stand-in is read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("the media store stand-in is read-only");
	}
}
