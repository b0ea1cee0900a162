/*
 * Loads, rotates, scales and JPEG-compresses images from file paths, and reads the rotation,
 * duration, size and a frame of videos through MediaMetadataRetriever. The main path starts in
 * compressImageToFile. It decodes through decodeBitmapWithSize, which sub-samples, applies the
 * EXIF rotation and scales with one Matrix. compressToSizeLimit then lowers the JPEG quality step
 * by step until the bytes fit a limit, and the bytes are written to an app-directory path chosen
 * by buildImagePath. Temp outputs are recorded in sTempPaths, keyed by source path, so that
 * deleteCompressedFile can find them again. The public static size fields are shared tuning values
 * read during decoding.
 */
package com.ralvodor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File : ImageUtils.java
 * Desc : 图片处理的工具类
 */
public class ImageUtils {
    /**
     * Used only for long images: the longer side is scaled down to at most this many pixels.
     */
    public static float maxImageSize = 3000; // max side length of long images
    /**
     * An image with width/height below this value, or above its reciprocal (2.5), is treated as
     * long; it is then neither sub-sampled nor fitted to the requested bounds.
     */
    public static float minAspectRatio = 0.4f; // the min aspect ratio of a normal image
    /**
     * Default bounds for loadBitmap and the short compressImageToFile overload.
     */
    public static int maxWidth = 960;
    public static int maxHeight = 1200;
    // temp file written for each source path, so deleteCompressedFile can find it again
    private static final Map<String, String> sTempPaths = new ConcurrentHashMap<String, String>();

    /**
     * 关闭输入输出
     */
    public static void closeQuietly(InputStream in, OutputStream out) {
        // Both streams are closed inside one try, so if closing the input throws, the output is
        // left open.
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * 得到压缩后路径
     *
     * @param type 哪里压缩的,根据这个来命名最终的路径
     * @return 得到压缩后的路径, 图片无旋转信息或出错会返回""
     */
    public static String getCompressedPath(String path, int type) {
        // Only images with a non-zero EXIF rotation are recompressed, at quality 80, with type
        // passed on as allSize. compressImageToFile falls back to the source file on failure, so
        // an existing source then yields its own absolute path rather than "".
        int angle = readExifRotation(path);
        if (angle != 0) {
            File tempFile = compressImageWithOptions(path, type, true, 80);
            if (tempFile != null && tempFile.exists()) {
                return tempFile.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * 根据给定的路径加载图片，并进行必要的压缩.此方法用于显示的压缩。不进行圆角、模糊等的处理
     * 仅在图片带有旋转信息时加载，否则返回null
     */
    public static Bitmap loadBitmap(String path) {
        // Returns null for unrotated images; rotated ones are decoded within maxWidth x maxHeight
        // with the rotation applied.
        int angle = readExifRotation(path);
        Bitmap photoBitmap = null;
        if (angle != 0) {
            photoBitmap = decodeBitmapWithSize(path, maxWidth, maxHeight);
        }
        return photoBitmap;
    }

    /**
     * 保存bitmap到指定的路径
     */
    public static File saveBitmapToFile(String address, Bitmap bm) {
        File result = null;
        File file = new File(address);
        // Returns the file on success and null on any failure. bm is recycled in the finally block
        // in both cases, so the caller must not draw or reuse it afterwards.
        FileOutputStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file);
            // JPEG at quality 100, whatever extension the given address has.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            result = file;
        } catch (Exception e) {
            AppLogger.logError("\u5728\u4fdd\u5b58\u56fe\u7247\u65f6\u51fa\u9519\uff1a", e);
            result = null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (bm != null && !bm.isRecycled()) {
                    bm.recycle();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取图片方向
     */
    public static int readExifRotation(String path) {
        // Maps EXIF orientation to clockwise degrees. Flipped or transposed orientations, a
        // missing tag, and a file that cannot be read all give 0.
        int rotateAngle = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rotateAngle = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rotateAngle = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rotateAngle = 270;
                    break;
                }
                default:
                    rotateAngle = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotateAngle;
    }

    /**
     * Reads the rotation metadata as an integer, defaulting to 0 when it is absent or not numeric.
     * The retriever is released in every case.
     */
    public static int getVideoRotation(String videoPath) {
        int orientation = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            orientation = StringUtils.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            try {
                mmr.release();
            } catch (Throwable e) {
                AppLogger.logError(e);
            }
        }
        return orientation;
    }

    /**
     * METADATA_KEY_DURATION is in milliseconds, so the result is milliseconds, or 0 when
     * unreadable.
     */
    public static int getVideoDuration(String videoPath) {
        int duration = 0;
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(videoPath);
            duration = StringUtils.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), 0);
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            try {
                mmr.release();
            } catch (Throwable e) {
                AppLogger.logError(e);
            }
        }
        return duration;
    }

    /**
     * Returns a decoded, rotated and scaled bitmap, or null. It returns null when the requested
     * width or height is not positive, because only the bounds-only pass then runs and it yields
     * no pixels.
     */
    public static Bitmap decodeBitmapWithSize(String bitmapPath, float reqWidth, float reqHeight) {


        // check the bounds first
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds-only decode: no pixels are allocated, but outWidth and outHeight are filled in.
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        int rawWidth = options.outWidth;
        int rawHeight = options.outHeight;
        float aspectRatio = (float) rawWidth / (float) rawHeight;
        // images with an extreme aspect ratio are treated as long images and not sampled
        boolean isGIF = (aspectRatio < minAspectRatio
                || aspectRatio > 1f / minAspectRatio);

        // decode the file
        if (reqWidth > 0 && reqHeight > 0) {
            // The sample size is the integer ratio of the longer side to its bound; for example,
            // 4000x3000 with width bound 960 gives 4000/960 = 4. BitmapFactory rounds the value
            // down to a power of two.
            options.inSampleSize = 1;
            if (isGIF) {
                options.inSampleSize = 1; // do not sample
            } else {
                if (rawWidth >= rawHeight) {
                    if (rawWidth > reqWidth)
                        options.inSampleSize = (int) (rawWidth / reqWidth);
                } else if (rawHeight > reqHeight) {
                    options.inSampleSize = (int) (rawHeight / reqHeight);
                }
            }
            // Without this reset the second decode would again return only bounds.
            options.inJustDecodeBounds = false;
            bitmap = decodeFileSafely(bitmapPath, options);
        }
        // scale down the bitmap if it is bigger than the allowed size
        float nw = rawWidth;
        // Start from the raw size; when a pixel decode succeeded, these are replaced by the
        // sampled size.
        float nh = rawHeight;

        Matrix matrix = new Matrix();
        // Rotation goes into the matrix first and scaling is appended after it. The size checks
        // below use the unrotated width and height.
        int rotate = readExifRotation(bitmapPath);
        if (rotate != 0)
            matrix.postRotate(rotate);

        if (bitmap != null) {
            nw = bitmap.getWidth();
            nh = bitmap.getHeight();
        }

        // Long images are only reduced to fit maxImageSize; for example, 1000x4000 gives min(3.0,
        // 0.75) = 0.75, so 750x3000.
        if (isGIF) {
            if (nw > maxImageSize || nh > maxImageSize) {
                float scale = Math.min(maxImageSize / nw, maxImageSize / nh);
                matrix.postScale(scale, scale);
            }
        } else {
            // Other images are fitted inside the requested box using the smaller ratio; for
            // example, 1000x750 in 960x1200 gives min(0.96, 1.6) = 0.96, so 960x720.
            if (nw > reqWidth || nh > reqHeight) {
                float s1 = reqWidth / nw;
                float s2 = reqHeight / nh;
                float scale = Math.min(s1, s2);
                matrix.postScale(scale, scale);
            }
        }

        // Rotation and scale are applied in one copy; the result is null if the decode produced
        // nothing or memory ran out.
        Bitmap newbm = createRotatedBitmap(bitmap, matrix);

        if (newbm == null) {
            AppLogger.logDebug("IMAGEDECODE", String.format("image decode fail bitmap is null ,imagePath=%s", bitmapPath));
        }
        return newbm;
    }

    /**
     * On OutOfMemoryError the decode is retried with RGB_565, which uses 2 bytes per pixel instead
     * of 4; a second failure returns null.
     */
    private static Bitmap decodeFileSafely(String bitmapPath, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(bitmapPath, options);
        } catch (OutOfMemoryError e) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            try {
                bitmap = BitmapFactory.decodeFile(bitmapPath, options);
            } catch (OutOfMemoryError e2) {
            }
        }
        return bitmap;
    }

    /**
     * Create a transformed bitmap safely
     */
    public static Bitmap createRotatedBitmap(Bitmap source, Matrix matrix) {
        Bitmap bitmap = null;
        if (source != null) {
            try {
                // Filtering is on, so the scaled output is smoothed rather than nearest-neighbour
                // sampled.
                bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * The stream is reset before compressing so it holds only this attempt; returns false when
     * memory runs out.
     */
    private static boolean compressToStream(Bitmap source, Bitmap.CompressFormat format,
                                            int quality, ByteArrayOutputStream stream) {
        boolean ret = false;
        try {
            stream.reset();
            ret = source.compress(format, quality, stream);
        } catch (java.lang.OutOfMemoryError ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * 压缩图片
     *
     * @param path 图片的路径
     */
    public static File compressImage(final String path) {
        // allSize -1 writes to a temp file, starting from quality 70 with scaling on.
        return compressImageToFile(path, -1, true, 70);
    }

    /**
     * 执行压缩图片到 指定文件
     */
    public static File compressImage(final String path, int allSize) {
        return compressImageToFile(path, allSize, true, 70);
    }

    /**
     * 执行图片的压缩
     *
     * @param sourcePath            待压缩的图片路径
     * @param compressedPathAllSize 压缩后的文件路径类型
     * @param needScale             是否需要进行尺寸调整，不调整则尺寸不变化
     * @param quality               初始压缩的质量
     */
    public static File compressImageWithOptions(String sourcePath, int compressedPathAllSize, boolean needScale,
                                                int quality) {
        return compressImageToFile(sourcePath, compressedPathAllSize, needScale, quality);
    }

    /**
     * 压缩一张图片到指定文件
     */
    public static File compressImageToFile(String sourcePath, int allSize, boolean needScale,
                                           int quality) {
        // Uses maxWidth x maxHeight and a 500 KiB byte limit.
        return compressImageToFile(sourcePath, allSize, needScale, quality, maxWidth, maxHeight, 500 * 1024);
    }

    /**
     * 压缩一张图片到指定文件
     *
     * @param allSize         压缩后的文件路径，小于0代表临时文件，-2 时按给定质量压缩
     * @param needScale       是否需要进行尺寸调整，不调整则尺寸不变化
     * @param mquality        初始压缩的质量
     * @param compressedSize  压缩后的高度限制
     * @param compressedWidth 压缩后的宽度
     * @param limitFileSize   限制压缩后的文件大小
     * @return 返回老文件，或是压缩后的新文件
     */
    public static File compressImageToFile(String path, int allSize, boolean needScale,
                                           int mquality, int compressedWidth, int compressedSize, long limitFileSize) {
        File out = null;
        byte[] temp = null;
        FileOutputStream fout = null;
        Bitmap bitmap = null;
        try {
            if (needScale) {
                // With needScale false the full-size image is decoded without sampling or
                // rotation.
                bitmap = decodeBitmapWithSize(path, compressedWidth, compressedSize);
            } else {
                bitmap = BitmapFactory
                        .decodeFile(path);
            }
            if (bitmap == null) {
                // Thrown so the catch path runs and the method falls back to the source file.
                throw new Exception();
            }
            // Only -2 makes compression start exactly at the given quality; other values start at
            // a tier based on the file size.
            boolean freeTemp = allSize == -2;// -2 时从给定质量开始压缩
            // A quality outside 1..100 is replaced by 60.
            temp = compressToSizeLimit(bitmap, freeTemp, (mquality > 0 && mquality <= 100 ? mquality : 60),
                    path, limitFileSize);
            if (temp != null && temp.length != 0) {
                String dst = null;
                // Negative allSize gives a temp name recorded in sTempPaths; positive gives a
                // timestamped .jpg. Zero also gets a temp-style name from buildImagePath, but it
                // is not recorded.
                if (allSize < 0) {
                    dst = getTempFilePath(path);
                    sTempPaths.put(path, dst);
                } else {
                    dst = buildImagePath(path, allSize);
                }

                out = new File(dst);
                fout = new FileOutputStream(out);
                fout.write(temp);
            }
        } catch (Throwable e) {
            try {
                // A partly written output is deleted, so a failure leaves no truncated file
                // behind.
                if (out != null && out.exists()) {
                    out.delete();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            e.printStackTrace();
            out = null;
        } finally {
            try {
                if (fout != null) {
                    fout.close();
                }
                // The decoded bitmap is recycled on every path; only the encoded bytes outlive the
                // call.
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Callers always get a File; on any failure, or when no bytes were produced, it is the
        // untouched source.
        if (out == null) {
            out = new File(path);
        }
        return out;
    }

    /**
     * 获取文件的大小（字节），若文件不存在，则创建该文件并返回0，上一级需要对其进行判断
     */
    private static long getFileSize(File f) throws Exception {
        // The size comes from available() on a fresh stream. A missing file is created empty and 0
        // is returned, which makes compressToSizeLimit skip compression and return an empty array.
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            try {
                size = fis.available();
            } finally {
                fis.close();
            }
        } else {
            f.createNewFile();
            AppLogger.logError("\u83b7\u53d6\u6587\u4ef6\u5927\u5c0f", "\u6587\u4ef6\u4e0d\u5b58\u5728!");
        }
        return size;
    }

    /**
     * 质量压缩到指定大小
     */
    public static byte[] compressToSizeLimit(Bitmap bitmap, boolean saveSrc,
                                             int quality, String path, long sizeLimit) throws Exception {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        long file_size = getFileSize(new File(path));
        if (file_size != 0) {
            int initQuality = 0;
            // saveSrc starts from the given quality. Otherwise a tier chosen by the original file
            // size is used, raised to at least the given quality.
            if (saveSrc) {
                initQuality = quality;
            } else {
                if (file_size < 50 * 1024) {
                    //文件小于50k
                    initQuality = 100;
                } else if (file_size < 500 * 1024) {
                    //文件小于500k
                    initQuality = 80;
                } else if (file_size < 5000 * 1024) {
                    //文件小于5000k
                    initQuality = 60;
                } else {
                    //文件大于5000k
                    initQuality = 30;
                }

                if (initQuality < quality) {
                    initQuality = quality;
                }
            }
            // Limits under 50 KiB are raised to 50 KiB.
            if (sizeLimit < 50 * 1024) {
                //如果小于最小值，处理下，最小不得少于50k
                sizeLimit = 50 * 1024;
            }
            // 循环判断如果压缩后图片是否大于指定大小
            while (compressJpeg(bitmap, initQuality, baos)) {
                // Each pass encodes at initQuality, then lowers it by 5 plus a tenth of itself.
                // The bytes kept are those of the last encode. With a start of 100 and a floor of
                // 70, the encodes run at 100, 85 and 72, then 60 falls below 70 and the loop
                // stops.
                int size = baos.toByteArray().length;
                initQuality -= (5 + (initQuality / 10));
                // The loop also stops once the next quality would drop below the caller's quality,
                // so the output can still exceed sizeLimit.
                if (size < sizeLimit || initQuality < quality) {
                    break;
                }
            }
        }
        return baos.toByteArray();
    }

    /**
     * Returns false on OutOfMemoryError. If that happens on the first encode, the loop in
     * compressToSizeLimit ends with an empty stream.
     */
    private static boolean compressJpeg(Bitmap bitmap, int quality,
                                        ByteArrayOutputStream baos) {
        boolean ret = false;
        try {
            // 清空baos
            baos.reset();
            // 按照指定的质量压缩(quality)到输出流baos中
            ret = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        } catch (OutOfMemoryError e) {
            // 内存出错时系统自动处理
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 删除
     * <p>
     * 删除临时路径对应的图片文件
     *
     * @param path .由compressImage的path参数而定
     */
    public static void deleteCompressedFile(String path) {
        // The temp path recorded by compressImageToFile is used; without one, getTempFilePath
        // builds a new timestamped name, which matches an earlier file only if the timestamp is the same.
        String tempPath = sTempPaths.remove(path);
        // A path never compressed, or already deleted, falls back to a freshly built name.
        File imgFile = new File(tempPath != null ? tempPath : getTempFilePath(path));
        // 删除压缩产生的文件
        boolean flag = imgFile.delete();
        // The outcome is logged at error level whether or not the delete succeeded.
        String info = "delete file " + flag + ", " + imgFile.getAbsolutePath();
        if (flag) {
            AppLogger.logError(info);
        } else {
            AppLogger.logError(info);
        }
    }

    /**
     * 获取临时存储文件绝对路径
     */
    private static String getTempFilePath(String path) {
        // Builds the temp-style name (allsize -1); the source path does not affect the result.
        return buildImagePath(path, -1);
    }

    /**
     * 生成最后压缩图片的路径
     *
     * @param path     压缩的图片的源路径
     * @param allsize  大于0时生成.jpg文件名，否则为临时文件
     */
    private static String buildImagePath(String path, int allsize) {
        // Only the current millisecond varies the name, so two calls within the same millisecond
        // return the same path.
        return allsize > 0 ? FileUtils.getAppDir() + File.separator
                + System.currentTimeMillis() + ".jpg" : FileUtils.getAppDir() + File.separator
                + "bl_tpic" + System.currentTimeMillis();

    }

    /**
     * 获取图片宽高
     */
    public static int[] getImageSize(String path) {
        // Reads only the bounds, then swaps width and height for 90 and 270 degree rotations so
        // the result matches the displayed orientation.
        int rotate = ImageUtils.readExifRotation(path);
        int[] wh = new int[2];
        BitmapFactory.Options presetOptions = new BitmapFactory.Options();
        presetOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, presetOptions);
        if (rotate % 180 == 0) {
            wh[0] = presetOptions.outWidth;
            wh[1] = presetOptions.outHeight;
        } else {
            wh[0] = presetOptions.outHeight;
            wh[1] = presetOptions.outWidth;
        }
        return wh;
    }

    /**
     * 获取视频 宽高
     */
    public static int[] getVideoSize(String path) {
        // Decodes a full frame to measure the video; if no frame is available, 400x400 is
        // returned.
        int rotate = ImageUtils.getVideoRotation(path);
        int width, height;
        Bitmap bitmap = getVideoFrame(path);
        if (bitmap == null) {
            width = 400;
            height = 400;
        } else if (rotate % 180 == 0) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            width = bitmap.getHeight();
            height = bitmap.getWidth();
        }
        return new int[]{width, height};
    }

    /**
     * @return 获取视频的某一帧
     */
    public static Bitmap getVideoFrame(String videoPath) {
        // Returns null when the source cannot be opened or no frame is extracted; the retriever is
        // released in every case.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        Bitmap frame = null;
        try {
            mmr.setDataSource(videoPath);
            frame = mmr.getFrameAtTime();
        } catch (Exception e) {
            AppLogger.logError(e);
        } finally {
            try {
                mmr.release();
            } catch (Throwable e) {
                AppLogger.logError(e);
            }
        }
        return frame;
    }
}
