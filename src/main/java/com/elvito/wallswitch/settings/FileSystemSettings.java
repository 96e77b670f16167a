package com.elvito.wallswitch.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages all file system related settings.
 * 
 */
public class FileSystemSettings {
	/* ****************************************************************
	 * Constants
	 **************************************************************** */
	// Preferences
	public static final String PCT_CONTRIB = "fs.prefPercentFromSD";
	/**
	 * Preference keys are stored names; renaming one orphans values already saved under the old
	 * key.
	 */
	public static final String CURRENTWP = "fs.currentWallpaper";
	public static final String BUCKET = "fs.prefBuckets";
	public static final String PAST_IMAGES = "fs.pastImages";

	
	/* ****************************************************************
	 * Members
	 **************************************************************** */
	private SharedPreferences mPrefs;
	private SharedPreferences.Editor mPrefEditor;
	private Context mContext;
	
	/* ****************************************************************
	 * Constructor
	 **************************************************************** */
	public FileSystemSettings(Context context, Settings settings) {
		mContext=context;
		// Shares the default preferences file with Settings, so keys here must not collide with
		// the keys there.
		mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		mPrefEditor = mPrefs.edit();
	}
	
	/**
	 * Always true, so callers that check for selected folders always apply that check.
	 */
	public Boolean isEnabled() {
		return true;
	}
	
	public void setEnabled(Boolean b){
		
	}
	
	/**
	 * Defaults to 100 when nothing has been stored.
	 */
	public int getImagePercentage() {
		return mPrefs.getInt(PCT_CONTRIB, 100);
	}

	public void setImagePercentage(int newPct) {
		mPrefEditor.putInt(PCT_CONTRIB, newPct);
		mPrefEditor.commit();
	}
	
	public static Boolean isSdMounted() {
		// Check to see if the SD card is mounted.
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}
	
	/**
	 * Returns a {@code List} of buckets. For each returned bucket the
	 * {@link Bucket#getIsEnabled()} flag reflects whether it is saved as enabled.
	 *
	 * @return All buckets available on the internal and external storage with the
	 * 		IsEnabled flag set.
	 */
	public List<Bucket> getBuckets() {
		List<Bucket> buckets = getAllBuckets();
		updateBucketEnabledStatus(buckets);
		
		return buckets;
	}
	
	/**
	 * Returns a {@code List} of enabled buckets. The returned {@code List} may
	 * be empty if no buckets are enabled.
	 * 
	 * @return  A list of enabled {@code Buckets}
	 */
	public List<Bucket> getEnabledBuckets() {
		// Each stored element must have Name, Id and IsEnabled; if any one is missing or
		// unparsable, the whole list is dropped and treated as empty.
		List<Bucket> output = null;
		String bucketsJSON = mPrefs.getString(BUCKET, null);
		if (bucketsJSON == null) {
			output = new LinkedList<Bucket>();
		} else {
			try {
				JSONArray json = new JSONArray(bucketsJSON);
				output = new LinkedList<Bucket>();
				for (int i = 0; i < json.length(); i++) {
					output.add(new Bucket(json.getJSONObject(i)));
				}
			} catch (JSONException e) {
				// unreadable stored data: treat as no enabled buckets
				output = new LinkedList<Bucket>();
			}
		}
		
		return output;
	}
	
	/**
	 * Saves a list of enabled {@code Bucket}s, replacing any previously saved list.
	 * 
	 * @param enabledBuckets The enabled buckets to be saved. The isEnabled property is
	 * 		explicitly set to true.
	 */
	public void setEnabledBuckets(List<Bucket> enabledBuckets) throws JSONException {
		// Changes the caller's Bucket objects in place. An empty list stores "[]", which reads
		// back as an empty list.
		JSONArray json = new JSONArray();
		for (int i = 0; i < enabledBuckets.size(); i++) {
			// ensure all the buckets saved are marked as enabled
			enabledBuckets.get(i).setEnabled(true);
			json.put(enabledBuckets.get(i).toJSON());
		}
		mPrefEditor.putString(BUCKET, json.toString());
		mPrefEditor.commit();
	}
	
	
	/**
	 * Returns a {@link List} of the stored media IDs. Returns an empty
	 * {@link List} if no IDs have been stored. Never returns {@code null}.
	 * Elements are returned in the order stored.
	 * 
	 * @return A list of the stored media IDs.
	 */
	public List<String> getPastImages() {
		// IDs must not contain ':' because it is the separator; a stored ID holding one would read
		// back as two IDs.
		List<String> output;
		String images = mPrefs.getString(PAST_IMAGES, null);
		if (images == null || images.length() == 0) {
			output = new LinkedList<String>();
		} else {
			output = new LinkedList<String>(Arrays.asList(images.split(":")));
		}
		
		return output;
	}
	
	/**
	 * Stores a colon separated list of media IDs in the order given. If more
	 * than 50 IDs are given only the last 50 are stored.
	 * 
	 * @param images The {@link List} of media IDs. A {@code null} or empty
	 * 		list clears the stored IDs.
	 */
	public void setPastImages(List<String> images) {
		// Handle null/empty list
		if (images == null || images.size() == 0) {
			mPrefEditor.putString(PAST_IMAGES, "");
			mPrefEditor.commit();
			return;
		}
		// ensure the list only has up to 50 items
		if (images.size() > 50) {
			images = images.subList(images.size() - 50, images.size());
		}
		// build the colon separated string
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < images.size(); i++) {
			out.append(images.get(i) + ":");
		}
		// Drops the trailing separator; the list is non-empty here, so there is always one to
		// remove.
		out.delete(out.length() - 1, out.length());
		mPrefEditor.putString(PAST_IMAGES, out.toString());
		mPrefEditor.commit();
	}
	
	public String getCurrentWallpaper() {
		return mPrefs.getString(CURRENTWP, null);
	}
	public void setCurrentWallpaper(String newWallpaper) {
		mPrefEditor.putString(CURRENTWP, newWallpaper);
		mPrefEditor.commit();
	}


	/**
	 * Internal storage buckets come first, then external storage buckets.
	 */
	private List<Bucket> getAllBuckets() {
		List<Bucket> output = new LinkedList<Bucket>();
		output.addAll(getBucketsByUri(MediaStore.Images.Media.INTERNAL_CONTENT_URI));
		output.addAll(getBucketsByUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
		
		return output;
	}
	
	private List<Bucket> getBucketsByUri(Uri storeableUri) {
		// The "distinct " prefix is passed through into the query's column list, so each name/ID
		// pair is returned once rather than once per image. Column 0 is the name and column 1 is
		// the ID, matching the Bucket constructor's argument order.
		String[] selectedFields = {"distinct " + MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
		Cursor media = mContext.getContentResolver().query(storeableUri, selectedFields, null, null, null);
		// A null cursor yields an empty list rather than null.
		if (media != null) {
			List<Bucket> output = new LinkedList<Bucket>();
			
			while (media.moveToNext()) {
				output.add(new Bucket(media.getString(0), media.getString(1), false));
			}
			media.close();
			
			return output;
		} else {
			return new LinkedList<Bucket>();
		}
	}
	
	/**
	 * Matching is by ID only; stored names are ignored. Saved buckets whose ID is not in the list
	 * are not added.
	 */
	private void updateBucketEnabledStatus(List<Bucket> buckets) {
		List<Bucket> enabled = getEnabledBuckets();
		// mark each bucket as not enabled unless its ID is among the saved enabled buckets
		for (int i = 0; i < buckets.size(); i++) {
			Bucket current = buckets.get(i);
			current.setEnabled(false);
			for (int j = 0; j < enabled.size(); j++) {
				Bucket enabledBucket = enabled.get(j);
				if (current.getId().equals(enabledBucket.getId())) {
					current.setEnabled(true);
					break;
				}
			}
		}
	}
	
	/**
	 * Non-static inner class, so an enclosing FileSystemSettings instance is needed to create one.
	 */
	public class Bucket {
		/**
		 * These keys define the stored JSON format that getEnabledBuckets reads back.
		 */
		private final String JSON_NAME = "Name";
		private final String JSON_ID = "Id";
		private final String JSON_ISENABLED = "IsEnabled";
		private String mName;
		private String mId;
		private boolean mIsEnabled;
		
		public Bucket(String name, String id, boolean isEnabled) {
			mName = name;
			mId = id;
			mIsEnabled = isEnabled;
		}
		
		public Bucket(JSONObject json) throws JSONException {
			mName = json.getString(JSON_NAME);
			mId = json.getString(JSON_ID);
			mIsEnabled = json.getBoolean(JSON_ISENABLED);
		}
		
		public String getName() {return mName;}
		public String getId() {return mId;}
		public boolean getIsEnabled() {return mIsEnabled;}
		
		void setEnabled(boolean newVal) {mIsEnabled = newVal;}
		
		public JSONObject toJSON() throws JSONException {
			JSONObject output = new JSONObject();
			output.put(JSON_NAME, mName);
			output.put(JSON_ID, mId);
			output.put(JSON_ISENABLED, mIsEnabled);
			
			return output;
		}
		
	}
}
