/*
 * Builds a square collage image from up to nine image paths and can write it to the image cache as
 * a PNG. saveCollage calls createCollage, which asks loadThumbnails for one cell-sized bitmap per
 * path and paints a flat gray 480×480 canvas. Each bitmap comes from Glide, or from a default
 * drawable when loading throws. createCollage then stamps each thumbnail on the canvas with
 * overlayBitmapAt, whose position table depends on the image count and index. calcCellSize
 * supplies the cell edge used both for loading and for placement, which keeps the two consistent.
 * Loading blocks the calling thread.
 */
package com.ralvodor.sharelibrary.toast;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Log;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * 合并图片
 */
public class CollageBitmapUtil {
    /**
     * Edge length in pixels of the square output. calcCellSize turns it into 210 px cells for up
     * to four images and 133 px cells for five or more.
     */
    private static final int IMAGE_SIZE = 480;
    /**
     * Red, green and blue components, each 0–255, painted over the whole canvas before any
     * thumbnail is drawn.
     */
    private static final int[] BACKGROUND_RGB = new int[]{242, 242, 242};
    /**
     * Gap in pixels between cells and around the edge; calcCellSize subtracts three of them for a
     * two-column layout and four for a three-column one.
     */
    private static final int MARGIN = 20;

    /**
     * Returns the absolute path of the written PNG, or an empty string when opening or writing the
     * file throws IOException; the collage is built before the file name is chosen. Example: with
     * name "a" the file is the image cache directory plus "/a.png".
     */
    public static String saveCollage(Context context, String name, List<String> paths) {
        Bitmap collageBitmap = createCollage(context, paths);
        // A null or empty name falls back to the current time in milliseconds, so the file name is
        // never empty.
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(System.currentTimeMillis());
        }
        String pathName = FileUtils.getImageCacheDir() + File.separator + name + ".png";
        FileOutputStream outputStream = null;
        File file = new File(pathName);
        try {
            outputStream = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality argument of 100.
            collageBitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            // On the success path the stream is closed here; the catch block closes it only when
            // an exception interrupted the writes.
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            // Clearing the path tells the caller that nothing usable was written.
            pathName = "";
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return pathName;
    }

    /**
     * Returns a 480×480 bitmap, which is only the gray background when the list is null or empty.
     * Each overlay step produces a new bitmap, and the loop replaces collageBitmap with it, so the
     * result is the last bitmap in that chain.
     */
    public static Bitmap createCollage(Context context, List<String> imagePathList) {
        List<Bitmap> bitmapList = loadThumbnails(context, imagePathList);
        Bitmap collageBitmap = Bitmap.createBitmap(IMAGE_SIZE, IMAGE_SIZE, Bitmap.Config.ARGB_8888); // this creates a MUTABLE bitmap
        Canvas canvas = new Canvas(collageBitmap);
        canvas.drawRGB(BACKGROUND_RGB[0], BACKGROUND_RGB[1], BACKGROUND_RGB[2]);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        // size is the number of thumbnails actually loaded, at most nine, and it selects the
        // layout table in overlayBitmapAt.
        int size = bitmapList.size();
        for (int i = 0; i < bitmapList.size(); i++) {
            Bitmap bitmap = bitmapList.get(i);
            // If any thumbnail is null, overlayBitmapAt returns null and every later call returns
            // null too, so the whole method returns null.
            collageBitmap = overlayBitmapAt(collageBitmap, bitmap, i, size);
        }
        return collageBitmap;
    }

    /**
     * Loads one bitmap for each of the first nine paths, keeping their order, so list index i maps
     * to layout slot i. Any failed load is replaced by the default head drawable, cropped to the
     * same cell size. The list length therefore always equals the smaller of the path count and
     * nine.
     */
    private static List<Bitmap> loadThumbnails(Context context, List<String> imagePathList) {
        List<Bitmap> bitmapList = new ArrayList<>();
        if (imagePathList == null || imagePathList.isEmpty()) {
            return bitmapList;
        }
        // Paths past the ninth are ignored because the layout tables stop at nine cells.
        int size = Math.min(imagePathList.size(), 9);
        for(int i = 0; i < size; i++) {
            String path = imagePathList.get(i);
            try {
                // The cell size is computed from the full path count, not the capped one; both
                // give 133 px once there are more than four paths, so the loaded sizes still match
                // the layout.
                Bitmap bitmap = loadGlideBitmap(context, path, imagePathList.size());
                bitmapList.add(bitmap);
            } catch (Exception e) {
                Bitmap bitmap;
                // decodeScaledResource downsamples the drawable toward 384000 pixels or fewer
                // before extractThumbnail center-crops it to the cell square.
                bitmap = decodeScaledResource(context.getResources(), R.drawable.head_default);
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, calcCellSize(imagePathList.size(), IMAGE_SIZE),calcCellSize(imagePathList.size(), IMAGE_SIZE));
                bitmapList.add(bitmap);
                e.printStackTrace();
            }
        }
        return bitmapList;
    }

    /**
     * Loads the image with a center crop to a cell-sized square and waits on the returned future,
     * so this call blocks until Glide finishes; load failures surface as ExecutionException.
     * Example: with three images the request asks for 210 × 210 pixels.
     */
    private static Bitmap loadGlideBitmap(Context context, Object imgUrl, int total) throws ExecutionException, InterruptedException {
        return com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(imgUrl)
                .apply(com.bumptech.glide.request.RequestOptions.centerCropTransform())
                .submit(calcCellSize(total, IMAGE_SIZE), calcCellSize(total, IMAGE_SIZE))
                .get();
    }

    /**
     * Copies baseBitmap into a new bitmap of the same size and draws overlayBitmap with its
     * top-left corner at the slot for index within a layout of total images. Neither input is
     * modified. Returns null when either input is null.
     */
    private static Bitmap overlayBitmapAt(Bitmap baseBitmap, Bitmap overlayBitmap, int index, int total) {
        if (baseBitmap == null || overlayBitmap == null) {
            return null;
        }
        Bitmap resultBitmap = Bitmap.createBitmap( baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        // Starting y at MARGIN lets top-row slots leave y unset. x starts at 1000, past the 480 px
        // width, so an index with no case draws nothing visible.
        float x = 1000, y = MARGIN;
        // Worked positions on the 480 px canvas: two-column layouts use 210 px cells at x 20 or
        // 250. Three-column layouts use 133 px cells at x 20, 173 or 326, with rows of three at y
        // 20, 173 or 327.
        switch (total) {
            case 1:
                // A single image lands at (120, 120).
                switch (index) {
                    case 0:
                        x = baseBitmap.getWidth() / 4;
                        y = baseBitmap.getWidth() / 4;
                        break;
                }
                break;
            case 2:
                // Two images sit side by side at (20, 120) and (250, 120).
                switch (index) {
                    case 0:
                        x = MARGIN;
                        y = baseBitmap.getWidth() / 4;
                        break;
                    case 1:
                        x = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        y = baseBitmap.getWidth() / 4;
                        break;
                }
                break;
            case 3:
                // Indices 0 and 1 form the bottom row at y 250; index 2 sits alone on the top row
                // at x 135, which is 240 minus half of 210.
                switch (index) {
                    case 0:
                        x = MARGIN;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 1:
                        x = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        y = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                    case 2:
                        x = baseBitmap.getWidth() / 2 - calcCellSize(total, IMAGE_SIZE) / 2;
                        break;
                }
                break;
            case 4:
                // A 2×2 grid: indices 0 and 1 on the top row at y 20, indices 2 and 3 on the
                // bottom row at y 250.
                switch (index) {
                    case 0:
                        x = MARGIN;
                        break;
                    case 1:
                        x = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                    case 2:
                        x = MARGIN;
                        y = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                    case 3:
                        x = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        y = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                }
                break;
            case 5:
                // Indices 0 to 2 fill the bottom row at y 250. Indices 3 and 4 share the top row
                // at y 97, at x 97 and 250, so the pair straddles the center line at 240.
                switch (index) {
                    case 0:
                        x = MARGIN;
                        y = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                    case 1:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        y = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                    case 2:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        y = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                    case 3:
                        x = baseBitmap.getWidth() / 2 - (MARGIN / 2) - calcCellSize(total, IMAGE_SIZE);
                        y = baseBitmap.getWidth() / 2 - (MARGIN / 2) - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 4:
                        x = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        y = baseBitmap.getWidth() / 2 - (MARGIN / 2) - calcCellSize(total, IMAGE_SIZE);
                        break;
                }
                break;
            case 6:
                // Two rows of three 133 px cells: indices 0 to 2 at y 250, indices 3 to 5 at y 97.
                switch (index) {
                    case 0:
                        x = MARGIN;
                        y = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                    case 1:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        y = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                    case 2:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        y = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                    case 3:
                        x = MARGIN;
                        y = baseBitmap.getWidth() / 2 - (MARGIN / 2) - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 4:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        y = baseBitmap.getWidth() / 2 - (MARGIN / 2) - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 5:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        y = baseBitmap.getWidth() / 2 - (MARGIN / 2) - calcCellSize(total, IMAGE_SIZE);
                        break;
                }
                break;
            case 7:
                // Indices 0 to 2 fill the bottom row at y 327 and indices 3 to 5 the middle row at
                // y 173. Index 6 sits alone on the top row at x 174, which is 240 minus half of
                // 133 after integer division.
                switch (index) {
                    case 0:
                        x = MARGIN;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 1:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 2:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 3:
                        x = MARGIN;
                        y = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 4:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        y = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 5:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        y = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 6:
                        x = baseBitmap.getWidth() / 2 - calcCellSize(total, IMAGE_SIZE) / 2;
                        break;
                }
                break;
            case 8:
                // Same bottom and middle rows as for seven images; indices 6 and 7 share the top
                // row at x 97 and 250.
                switch (index) {
                    case 0:
                        x = MARGIN;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 1:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 2:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 3:
                        x = MARGIN;
                        y = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 4:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        y = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 5:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        y = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 6:
                        x = baseBitmap.getWidth() / 2 - (MARGIN / 2) - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 7:
                        x = baseBitmap.getWidth() / 2 + (MARGIN / 2);
                        break;
                }
                break;
            case 9:
                // A full 3×3 grid filled from the bottom row up: indices 0 to 2 at y 327, 3 to 5
                // at y 173, 6 to 8 at y 20.
                switch (index) {
                    case 0:
                        x = MARGIN;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 1:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 2:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        y = baseBitmap.getWidth() - MARGIN - calcCellSize(total, IMAGE_SIZE);
                        break;
                    case 3:
                        x = MARGIN;
                        y = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 4:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        y = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 5:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        y = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 6:
                        x = MARGIN;
                        break;
                    case 7:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) + MARGIN;
                        break;
                    case 8:
                        x = MARGIN + calcCellSize(total, IMAGE_SIZE) * 2 + MARGIN * 2;
                        break;
                }
                break;
            default:
                break;
        }
        Canvas canvas = new Canvas(resultBitmap);
        // The base is drawn first so the new thumbnail covers it rather than the reverse.
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        canvas.drawBitmap(overlayBitmap, x, y, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return resultBitmap;
    }
    /**
     * Returns the cell edge for a layout of total images: (480 - 60) / 2 = 210 for 1 to 4 images.
     * For any other count, including 0 or more than 9, it returns (480 - 80) / 3 = 133, with
     * integer division dropping the remainder.
     */
    private static int calcCellSize(int total, int imageSize) {
        int size;
        switch (total) {
            case 1:
            case 2:
            case 3:
            case 4:
                size = (imageSize - (MARGIN * 3)) / 2;
                break;
            default:
                size = (imageSize - (MARGIN * 4)) / 3;
                break;
        }
        return size;
    }
    /**
     * Decodes the resource twice: first only its bounds, to pick a sample size that brings the
     * pixel count to 384000 or below, then the downsampled pixels. Returns null if decoding throws
     * OutOfMemoryError.
     */
    private static Bitmap decodeScaledResource(Resources res, int resourceId) {
        Bitmap newBitmap1 = null;
        try {
            final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(res, resourceId, bitmapOptions);
            bitmapOptions.inSampleSize = calcSampleSize(bitmapOptions, -1, 384000);
            bitmapOptions.inJustDecodeBounds = false;
            newBitmap1 = BitmapFactory.decodeResource(res, resourceId, bitmapOptions);
        } catch (OutOfMemoryError e) {
            Log.d("BitmapUtil", "[obtainScaleBitmap] out of memory");
        }

        return newBitmap1;
    }
    /**
     * Rounds the raw sample size up to a power of two when it is at most 8, and up to a multiple
     * of 8 above that. Examples: 3 becomes 4, 8 stays 8, 10 becomes 16.
     */
    private static int calcSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        int initialSize = computeInSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;

        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }
    /**
     * Returns the smallest sample size whose downsampled pixel count fits maxNumOfPixels, or the
     * limit implied by minSideLength. A value of -1 disables either bound, and both at -1 give 1.
     * Example with only the pixel limit 384000: a 1200×1200 image gives ceil(sqrt(1440000 /
     * 384000)) = ceil(1.94) = 2.
     */
    private static int computeInSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double widthf = options.outWidth;
        double heighth = options.outHeight;

        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(widthf * heighth / (double) maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor((widthf / (double) minSideLength)),
                        Math.floor((heighth / (double) minSideLength)));
        // When the side-length bound is tighter than the pixel bound, the pixel bound wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        }
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

}
