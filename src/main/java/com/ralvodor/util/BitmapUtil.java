package com.ralvodor.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small bitmap file helpers of the profile photo screen.
 */
public class BitmapUtil {

    /** Makes sure dir exists and name is a fresh empty file in it. */
    public static File prepareFile(String dir, String name) {
        File folder = new File(dir);
        folder.mkdirs();
        File file = new File(folder, name);
        try {
            file.delete();
            file.createNewFile();
        } catch (IOException e) {
            AppLogger.logError("prepareFile", e);
        }
        return file;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /** Writes bitmap as a JPEG named name (".jpg" added) in dir; false when it could not. */
    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        File file = new File(dir, name + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (IOException e) {
            AppLogger.logError("saveBitmap", e);
            return false;
        }
    }
}
