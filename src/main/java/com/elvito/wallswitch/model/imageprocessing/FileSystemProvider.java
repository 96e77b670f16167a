/*
 * Supplies wallpapers from images on the device. fetchWallpaper asks getNextImage for a candidate.
 * getNextImage queries MediaStore's internal store, and the external store when the SD card is
 * mounted, for images in the enabled buckets, drops the current wallpaper, raises the priority of
 * never-shown images and lets BetterRandom.choice pick one. The chosen file is decoded at a
 * reduced sample size, fitted to the screen by ImageProcessor and stored as the current wallpaper.
 * During the query resolvePriority caches the past-images list in mPriorities, and fetchWallpaper
 * then moves the chosen id to its end, saves it and clears the cache.
 */
package com.elvito.wallswitch.model.imageprocessing;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.elvito.wallswitch.Globals;
import com.elvito.wallswitch.common.BetterRandom;
import com.elvito.wallswitch.common.BetterRandomItem;
import com.elvito.wallswitch.interfaces.IImageProvider;
import com.elvito.wallswitch.model.Wallpaper;
import com.elvito.wallswitch.settings.FileSystemSettings;
import com.elvito.wallswitch.settings.Settings;

import java.util.LinkedList;
import java.util.List;

public class FileSystemProvider implements IImageProvider {

    /**
     * Past-image ids for the fetch in progress, with the most recently shown last; null between
     * fetches so the next query reloads it from settings.
     */
    private List<String> mPriorities = null;

    private Context mContext;
    private Settings mSettings;

    public FileSystemProvider(Context context, Settings settings) {
        mContext = context;
        mSettings = settings;
    }

    @Override
    public Wallpaper fetchWallpaper(Rect screenDimensions) {
        Wallpaper output;
        FileSystemImage file = getNextImage();
        if(file == null) {
            Log.w(Globals.LOGGING_TAG, "Null filePath provided!");
            output = null;
        } else {
            output = new Wallpaper();
            output.setName(file.getFullImagePath());
            output.setDisplayName(file.getImageName());
            output.setId(file.getImageId());
            // screenDimensions is read as a size: top carries the target height and right the
            // target width, the same convention getScaledDimensions uses.
            output.setImage(getDecodedImage(file.getFullImagePath(), screenDimensions.top, screenDimensions.right));

            ImageProcessor processor = new ImageProcessor(mSettings, mContext);
            processor.processImage(output, screenDimensions.top, screenDimensions.right);

            mSettings.FileSystemSettings.setCurrentWallpaper(output.getId());
            // Non-null only if resolvePriority ran for at least one queried row. The chosen id is
            // moved to the end so it counts as most recent, e.g. [a,b] after choosing a becomes
            // [b,a], giving a priority 1 next time.
            if(mPriorities != null) {
                if(mPriorities.indexOf(output.getId()) != -1) {
                    mPriorities.remove(mPriorities.indexOf(output.getId()));
                }
                mPriorities.add(output.getId());
                mSettings.FileSystemSettings.setPastImages(mPriorities);
                // Cleared so the next fetch reads the list just saved rather than this cached
                // copy.
                mPriorities = null;
            }
        }
        return output;
    }

    @Override
    public Boolean isEnabled() {
        return mSettings.FileSystemSettings.isEnabled();
    }

    @Override
    public void enable() {
        mSettings.FileSystemSettings.setEnabled(true);
    }

    @Override
    public void disable() {
        mSettings.FileSystemSettings.setEnabled(false);
    }

    @Override
    public boolean hasBucketsAvailable() {
        return mSettings.FileSystemSettings.getEnabledBuckets().size() > 0;
    }

    /**
     * Candidate handed to BetterRandom.choice; its priority starts as the resolvePriority result
     * and getNextImage may replace it.
     */
    private class FileSystemImage implements BetterRandomItem {

        private String mImageId;
        private String mImagePath;
        private String mImageName;
        private int mPriority;

        public String getImageId() {
            return mImageId;
        }

        public String getFullImagePath() {
            return mImagePath;
        }

        public String getImageName() {
            return mImageName;
        }

        @Override
        public int getPriority() {
            return mPriority;
        }

        @Override
        public void setPriority(int value) {
            mPriority = value;
        }

        public FileSystemImage(String imageId, String imagePath,
                               int priority) {
            mImageId = imageId;
            mImagePath = imagePath;
            mPriority = priority;

            // The display name is the text after the last '/', e.g. "/x/y/pic.jpg" gives
            // "pic.jpg"; a path without '/' is used whole.
            String [] path = mImagePath.split("/");
            mImageName = path[path.length - 1];
        }
    }

    private FileSystemImage getNextImage() {
        List<FileSystemSettings.Bucket> buckets = mSettings.FileSystemSettings.getEnabledBuckets();
        // Returning here guarantees at least one id below, so deleting the trailing comma always
        // removes a comma.
        if(buckets == null || buckets.size() == 0) {
            return null;
        }

        StringBuilder bucketIds = new StringBuilder();
        for(int i = 0; i < buckets.size(); i++) {
            bucketIds.append(buckets.get(i).getId() + ",");
        }
        // Drops the final comma, so buckets 1, 2 and 3 give the selection bucket_id IN (1,2,3).
        bucketIds.delete(bucketIds.length()-1, bucketIds.length());
        String selection = MediaStore.Images.Media.BUCKET_ID + String.format(" IN (%s)", bucketIds);

        List<BetterRandomItem> candidateImages = new LinkedList<BetterRandomItem>();
        candidateImages.addAll(getImages(MediaStore.Images.Media.INTERNAL_CONTENT_URI, selection));
        // Internal rows are added first, so they precede external rows in the candidate list.
        if(FileSystemSettings.isSdMounted()) {
            candidateImages.addAll(getImages(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection));
        }
        if(candidateImages.isEmpty()) {
            return null;
        }

        //Don't return the current image
        String currentWallpaperId = mSettings.FileSystemSettings.getCurrentWallpaper();
        // Only the first match is removed before the loop stops; with no stored current id, or no
        // match, nothing is removed.
        for(int i = 0; i < candidateImages.size(); i++) {
            if(currentWallpaperId != null
                    && currentWallpaperId.equals(((FileSystemImage)candidateImages.get(i)).getImageId())) {
                candidateImages.remove(i);
                break;
            }
        }
        // When the current wallpaper was the only candidate, null reaches fetchWallpaper, which
        // logs and returns null.
        if(candidateImages.isEmpty()) {
            return null;
        }

        //Images not shown before get a high priority
        for(int i = 0; i < candidateImages.size(); i++) {
            // -1 marks an id absent from the past-images list; it becomes ten times the candidate
            // count, e.g. 50 with five candidates.
            if(candidateImages.get(i).getPriority() == -1) {
                candidateImages.get(i).setPriority(candidateImages.size() * 10);
            }
        }



        // The cast holds because every candidate was built by getImages.
        return (FileSystemImage) BetterRandom.choice(candidateImages);
    }

    private List<FileSystemImage> getImages(Uri source, String selection) {
        List<FileSystemImage> output = new LinkedList<FileSystemImage>();

        ContentResolver cr = mContext.getContentResolver();
        // Rows come back in ascending _ID order, but both the id and the path of each
        // FileSystemImage are read from index 1, the DATA column, so ids kept in settings are file
        // paths.
        Cursor images = cr.query(source,
                new String[]{
                        MediaStore.Images.ImageColumns._ID,
                        MediaStore.Images.ImageColumns.DATA},
                selection,
                null,
                MediaStore.Images.ImageColumns._ID + " ASC");
        if(images != null) {
            while (images.moveToNext()) {
                output.add(new FileSystemImage(
                        images.getString(1),
                        images.getString(1),
                        resolvePriority(images.getString(1))));
            }
            images.close();
        } else {
            // A null cursor yields an empty list, so addAll in getNextImage still works.
            return new LinkedList<FileSystemImage>();
        }

        return output;
    }

    /**
     * Images shown longer ago get a higher priority; images not in the
     * past images list get -1.
     */
    private int resolvePriority(String imageId) {
        // Loaded once and shared by the internal and external queries of the same fetch.
        if(mPriorities == null) {
            mPriorities = mSettings.FileSystemSettings.getPastImages();
        }

        // With [a,b,c], a gives 3 and c gives 1; an id not in the list stays -1.
        int output = mPriorities.indexOf(imageId);
        if(output != -1) {
            output = mPriorities.size() - output;
        }
        return output;
    }

    private Bitmap getDecodedImage(String filePath, int minHeight, int minWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Wider-than-tall sources are sized by height, others by width.
        boolean heightClose = (double)options.outWidth / (double)options.outHeight > 1;
        double sampleLog = Math.log(heightClose ? ((double)options.outHeight / (double)minHeight) : ((double)options.outWidth / (double)minWidth)) / Math.log(2);
        // Rounds to the nearest power of two: 4000x3000 with minHeight 1920 gives ratio 1.5625,
        // log2 about 0.64, rounded to 1, so inSampleSize 2 decodes about 2000x1500. The result can
        // fall below the target, and ImageProcessor then scales it up. A source smaller than the
        // target gives a negative log and a size of 0, which BitmapFactory treats as 1.
        options.inSampleSize = (int)Math.pow(2d, Math.round(sampleLog));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

}
