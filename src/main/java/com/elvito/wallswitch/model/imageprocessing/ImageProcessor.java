/*
 * Fits a wallpaper bitmap to an exact target height and width, and can draw a watermark onto it.
 * processImage leaves correctly sized images alone. Otherwise it picks crop, letterbox or auto
 * from settings and swaps the result into the Wallpaper. auto measures how much black bar
 * letterboxing would leave and crops when that share is under MIN_LTRBXPCT percent. letterbox and
 * auto share getScaledDimensions, whose Rect holds the fitted width in right and the fitted height
 * in top; the helpers recycle the bitmaps they consume.
 */
package com.elvito.wallswitch.model.imageprocessing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import com.elvito.wallswitch.model.Wallpaper;
import com.elvito.wallswitch.settings.Settings;

public class ImageProcessor {

    /**
     * Percentage of the target area that letterbox bars may cover before auto stops cropping and
     * letterboxes instead.
     */
    private static final int MIN_LTRBXPCT = 20;

    /**
     * Added to both the top and bottom of the watermark bounds; 0 keeps the watermark flush with
     * the wallpaper's bottom edge.
     */
    private static final int WMARK_BOTTOM_MARGIN = 0;

    private final Settings mSettings;
    private final Context mContext;

    public ImageProcessor(Settings settings, Context context) {
        mSettings = settings;
        mContext = context;
    }

    public void processImage(Wallpaper input, int minHeight, int minWidth) {
        if(input == null || input.getImage() == null) {
            return;
        }

        // An image already exactly minWidth x minHeight is kept untouched and not recycled.
        if (input.getImage().getHeight() != minHeight ||
                input.getImage().getWidth() != minWidth) {
            Bitmap output;

            String method = mSettings.getProcessingMethod();
            // Any method other than auto or letterbox, including unknown values, falls back to
            // crop.
            if (method.compareTo(Settings.PROCESSING_AUTO) == 0) {
                output = auto(input.getImage(), minHeight, minWidth);
            } else if (method.compareTo(Settings.PROCESSING_LETTERBOX) == 0) {
                output = letterbox(input.getImage(), minHeight, minWidth);
            } else {
                output = crop(input.getImage(), minHeight, minWidth);
            }

            input.getImage().recycle();
            input.setImage(output);
        }
    }

    public void applyWatermark(Wallpaper input, Drawable watermark) {
        // The Canvas draws straight into the wallpaper's own bitmap, so that bitmap must be
        // mutable; Canvas rejects immutable ones.
        Canvas canvas = new Canvas(input.getImage());
        watermark.setBounds(getWatermarkBounds(input, watermark));
        watermark.draw(canvas);
    }

    private Rect getWatermarkBounds(Wallpaper wallpaper, Drawable watermark) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        int wmHeight = watermark.getIntrinsicHeight();
        int wmWidth = watermark.getIntrinsicWidth();
        int wpHeight = wallpaper.getImage().getHeight();
        int wpMiddle = Math.round(wallpaper.getImage().getWidth() / 2);
        int windowHalf = Math.round(windowManager.getDefaultDisplay().getWidth() / 2);

        // Aligns the watermark with the left edge of a display-wide span centred on the wallpaper,
        // e.g. a 2160-wide wallpaper on a 1080-wide display gives left 1080 - 540 = 540.
        int left = wpMiddle - windowHalf;

        return new Rect(
                left, wpHeight - wmHeight + WMARK_BOTTOM_MARGIN,
                left + wmWidth, wpHeight + WMARK_BOTTOM_MARGIN);
    }

    private Bitmap auto(Bitmap image, int height, int width) {
        if((height <= 0 || width <= 0) || image == null) {
            return null;
        }

        Bitmap output;
        Rect ltrbxImage = getScaledDimensions(image.getWidth(), image.getHeight(), width, height);
        int ltrbxSize;
        // A fitted height equal to the target means the bars sit left and right; otherwise they
        // sit above and below.
        if(ltrbxImage.top == height) {
            ltrbxSize = (width - ltrbxImage.right) * height;
        } else {
            ltrbxSize = (height - ltrbxImage.top) * width;
        }
        int totalPixels = height * width;
        // For a 3000x4000 image and a 1080x1920 target, the fitted size is 1080x1440, so the bars
        // cover (1920 - 1440) * 1080 = 518400 of 2073600 pixels, 25 percent; that is not below 20,
        // so the image is letterboxed.
        if((int)Math.ceil(((double)ltrbxSize / (double)totalPixels) * 100d) < MIN_LTRBXPCT) {
            output = crop(image, height, width);
        } else {
            output = letterbox(image, height, width);
        }
        return output;
    }

    private Bitmap letterbox(Bitmap image, int minHeight, int minWidth) {
        Bitmap output;

        if((minHeight <= 0 || minWidth <= 0) || image == null) {
            return null;
        }

        // scale recycles the bitmap passed in, except when it gives that same bitmap back because
        // the image already has the scaled size, so image is not used after this call.
        Bitmap scaledImage = scale(image, minWidth, minHeight);
        int scaledWidth = scaledImage.getWidth();
        int scaledHeight = scaledImage.getHeight();

        int xOffSet = 0;
        int yOffSet = 0;
        // Centres the scaled image on the free axis, e.g. 1080x1440 in 1080x1920 gives yOffSet
        // (1920 - 1440) / 2 = 240.
        boolean pinHeight = scaledHeight == minHeight;
        if(pinHeight) {
            xOffSet = (minWidth - scaledWidth) / 2;
        } else {
            yOffSet = (minHeight - scaledHeight) / 2;
        }

        // The black fill becomes the bars around the copied pixels.
        output = Bitmap.createBitmap(minWidth, minHeight, scaledImage.getConfig());
        output.eraseColor(Color.BLACK);
        int[]  pix = new int[scaledWidth * scaledHeight];
        scaledImage.getPixels(pix, 0, scaledWidth, 0, 0, scaledWidth, scaledImage.getHeight());
        output.setPixels(pix, 0, scaledWidth, xOffSet, yOffSet, scaledWidth, scaledHeight);
        scaledImage.recycle();
        return output;
    }

    private Bitmap crop(Bitmap image, int minHeight, int minWidth) {
        if((minHeight <= 0 || minWidth <= 0) || image == null) {
            return null;
        }

        Bitmap croppedImage;
        Bitmap output;
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        double imageRatio = (double) imageWidth / (double) imageHeight;
        double minRatio = (double) minWidth / (double) minHeight;
        // A source narrower in proportion than the target keeps its full width and loses height;
        // otherwise it keeps its height and loses width.
        boolean cropVert = imageRatio < minRatio;

        if (cropVert) {
            int cropHeight = (int) Math.round(imageWidth / minRatio);
            croppedImage = Bitmap.createBitmap(image, 0, (imageHeight - cropHeight) / 2, imageWidth, cropHeight);
        } else {
            // For 3000x4000 into 1080x1920, cropWidth is round(4000 * 0.5625) = 2250 starting at x
            // (3000 - 2250) / 2 = 375, and that crop is then scaled to 1080x1920.
            int cropWidth = (int) Math.round(imageHeight * minRatio);
            croppedImage = Bitmap.createBitmap(image, (imageWidth - cropWidth) / 2, 0, cropWidth, imageHeight);
        }

        // createBitmap can hand back the source itself when the subset covers it unchanged;
        // otherwise the source is released here, before scaling, to limit memory.
        if(!image.equals(croppedImage)) {
            image.recycle();
            image = null;
        }

        output = Bitmap.createScaledBitmap(croppedImage, minWidth, minHeight, true);

        croppedImage.recycle();
        if(image != null) {
            image.recycle();
        }
        return output;
    }

    private Bitmap scale(Bitmap image, int minWidth, int minHeight) {
        Rect scaleDimen;
        Bitmap output;
        scaleDimen = getScaledDimensions(image.getWidth(), image.getHeight(), minWidth, minHeight);
        // createScaledBitmap can return the same object when the size already matches, so the
        // source is recycled only when a new bitmap was made.
        output = Bitmap.createScaledBitmap(image, scaleDimen.right, scaleDimen.top, true);
        if(!image.equals(output)) {
            image.recycle();
        }
        return output;
    }

    private Rect getScaledDimensions(int imageWidth, int imageHeight, int minWidth, int minHeight) {
        double imageRatio = (double) imageWidth / (double) imageHeight;
        double minRatio = (double) minWidth / (double) minHeight;
        // Pinning the height when the source is relatively narrower keeps the whole image inside
        // the target box.
        boolean pinHeight = imageRatio < minRatio;

        // The Rect is used only as a size holder: top starts as the target height and right as the
        // target width, and one of them is replaced below.
        Rect output = new Rect(0, minHeight, minWidth, 0);

        if(pinHeight) {
            output.right = getDimensionByRatio(minHeight, imageHeight, imageWidth);
        } else {
            output.top = getDimensionByRatio(minWidth, imageWidth, imageHeight);
        }
        return output;
    }

    private int getDimensionByRatio(int fixedDim, int scaleRatioDim1, int scaleRatioDim2) {
        double scaleRatio = (double) scaleRatioDim2 / (double) scaleRatioDim1;
        // The product is truncated, e.g. fixedDim 1080 with dimensions 3000 and 4000 gives 1080 *
        // 4000 / 3000 = 1440.
        return (int) (fixedDim * scaleRatio);
    }

}
