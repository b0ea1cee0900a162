package com.ralvodor.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Draws views into bitmaps and writes bitmaps to files. The boolean of the save methods recycles
 * the bitmap once it is written; a failed write gives null.
 */
public class BitmapHelper {

    public static File savePng(String path, Bitmap bitmap, boolean recycle) {
        return saveBitmap(path, bitmap, recycle, Bitmap.CompressFormat.PNG);
    }

    public static File saveJpeg(String path, Bitmap bitmap, boolean recycle) {
        return saveBitmap(path, bitmap, recycle, Bitmap.CompressFormat.JPEG);
    }

    public static File saveBitmap(String path, Bitmap bitmap, boolean recycle) {
        return saveBitmap(path, bitmap, recycle, Bitmap.CompressFormat.JPEG);
    }

    public static File saveBitmap(String path, Bitmap bitmap, boolean recycle, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(format, 90, out);
            out.flush();
            return file;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignored) {
            }
            if (recycle) {
                bitmap.recycle();
            }
        }
    }

    /** The view as it is drawn now, at its own size; null when it has no size. */
    public static Bitmap captureView(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The whole content of a scroll view, also the part out of sight, on white; null on failure. */
    public static Bitmap captureScrollViewSafe(ViewGroup scrollView) {
        try {
            int height = 0;
            for (int i = 0; i < scrollView.getChildCount(); i++) {
                height += scrollView.getChildAt(i).getHeight();
            }
            if (scrollView.getWidth() <= 0 || height <= 0) {
                return null;
            }
            Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            scrollView.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** Tells the gallery that the file is there. */
    public static void notifyMediaScan(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
