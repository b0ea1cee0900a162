/*
 * Static store for the media the user has picked, with a limit per mode: up to maxImageCount in
 * mode 0 and maxVideoCount in mode 1. Items enter through addSelected, which sets their isSelected
 * flag. They leave through removeSelected, clearSelected or the take methods, which compress each
 * picked image, turn the results into URI strings and empty the selection. Compressed copies whose
 * path differs from the source are kept in filePathsToDelete until deleteCacheFiles removes them
 * from disk and from the media store.
 */
package com.ralvodor.mediathum;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralvodor.bean.Image;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.FileUtils;
import com.ralvodor.util.ImageUtils;
import com.ralvodor.util.UriUtils;

import java.io.File;
import java.util.ArrayList;

/**用来存放选中的图片*/
public class SelectedImages {
    public static int selectionMode;//选择模式,0 图片 1 视频
    /**
     * The counters and getSelectedImages count only non-null entries with isSelected set. An entry
     * whose flag was cleared elsewhere stays in the list but drops out of them.
     */
    private static ArrayList<Image> selectedImages = new ArrayList<Image>();
    public static ArrayList<String> filePathsToDelete = new ArrayList<String>();

    private SelectedImages() {
    }

    public static int maxImageCount = 9;
    public static int maxVideoCount = 1;

    /**选中的图片数*/
    public static int countSelectedImages() {
        int c = 0;
        for (Image image : selectedImages) {
            if (image != null && !image.isVideo && image.isSelected) {
                c++;
            }
        }

        return c;
    }

    /**选中的视频数*/
    public static int countSelectedVideos() {
        int c = 0;
        for (Image image : selectedImages) {
            if (image != null && image.isVideo && image.isSelected) {
                c++;
            }
        }

        return c;
    }

    /**
     * Raw list size, unlike the counters, which skip null and unselected entries.
     */
    public static int getSelectedCount() {
        return selectedImages.size();
    }

    /**添加选中项*/
    public static boolean addSelected(Image image) {
        int imgCount = countSelectedImages();
        int videoCount = countSelectedVideos();
        // Only the limit for the current mode is checked. In mode 1 with one video already chosen
        // and maxVideoCount 1, the add fails whatever the new item is.
        if (selectionMode == 1) {
            // 视频模式
            if (videoCount < maxVideoCount) {
                image.isSelected = true;
                selectedImages.add(image);
                return true;
            }
        } else {
            // 图片模式
            if (imgCount < maxImageCount) {
                image.isSelected = true;
                selectedImages.add(image);
                return true;
            }
        }
        AppLogger.logError("put failed, imageNum=" + imgCount + ", imax=" + maxImageCount + ", videoNum=" + videoCount + ", vmax=" + maxVideoCount + " " + image);
        return false;
    }

    /**移除选中项*/
    public static void removeSelected(Image image) {
        // Removes the first matching entry. The item's isSelected flag is left as it is, so
        // callers clear it themselves, as ImageGridAdapter.clearSelection does.
        selectedImages.remove(image);
    }

    /**是否已选中*/
    public static boolean isSelected(Image image) {
        return selectedImages.contains(image);
    }

    /**清除选中项*/
    public static void clearSelected() {
        selectedImages.clear();
    }


    /**获取选中项列表*/
    public static ArrayList<Image> getSelectedImages() {
        ArrayList<Image> arrayList = new ArrayList<Image>();
        for (Image image : selectedImages) {
            if (image != null && image.isSelected) {
                arrayList.add(image);
            }
        }
        return arrayList;
    }


    /**
     * Replaces the contents without touching the items' isSelected flags. A null argument throws
     * when the loop iterates it.
     */
    public static void setSelectedImages(ArrayList<Image> beans) {
        selectedImages.clear();
        for (Image image : beans) {
            selectedImages.add(image);
        }
    }


    /**取第一项，返回uri path，并清空选中项*/
    public static String takeSelectedPath() {
        String imgTakePath = "";
        if (selectedImages != null && selectedImages.size() > 0) {
            Image imageBean = selectedImages.get(0);
            String selectedImage = imageBean.path;
            if (!TextUtils.isEmpty(selectedImage)) {
                // Only the first entry is used. The compressed file is used only when its path
                // differs from the source, and only then is it queued for deletion, so this method
                // never queues the original photo.
                File fragmentCompressFile = ImageUtils.compressImage(selectedImage, 1);
                if (fragmentCompressFile != null && !TextUtils.isEmpty(fragmentCompressFile.getAbsolutePath()) && !selectedImage.equals(fragmentCompressFile.getAbsolutePath())) {
                    selectedImage = fragmentCompressFile.getAbsolutePath();
                    filePathsToDelete.add(selectedImage);
                }
                imgTakePath = UriUtils.toUriString(selectedImage);
            }
        }
        // The selection is emptied even when nothing could be taken, and an empty string is
        // returned in that case.
        clearSelected();
        return imgTakePath;
    }

    /**
     * 取第一项，返回uri
     */
    public static Uri takeSelectedUri() {
        String s = takeSelectedPath();
        return TextUtils.isEmpty(s) ? null : Uri.parse(s);
    }

    public static String[] takeSelectedPaths() {
        // The result has one slot per list entry, including unselected ones. Entries with an empty
        // path leave a null slot, so positions still line up with the list.
        String[] imgTakePath = new String[0];
        if (selectedImages != null && selectedImages.size() > 0) {
            imgTakePath = new String[selectedImages.size()];
            int positon = 0;
            for (Image imageBean : selectedImages) {
                String selectedImage = imageBean.path;
                if (!TextUtils.isEmpty(selectedImage)) {

                    File fragmentCompressFile = ImageUtils.compressImage(selectedImage, 1);
                    if (fragmentCompressFile != null && !TextUtils.isEmpty(fragmentCompressFile.getAbsolutePath()) && !selectedImage.equals(fragmentCompressFile.getAbsolutePath())) {
                        selectedImage = fragmentCompressFile.getAbsolutePath();
                        filePathsToDelete.add(selectedImage);
                    }
                    imgTakePath[positon] = UriUtils.toUriString(selectedImage);
                }
                positon++;
            }
        }
        clearSelected();
        return imgTakePath;
    }


    public static Uri[] takeSelectedUris() {

        String[] paths = takeSelectedPaths();
        Uri uri[] = new Uri[paths.length];
        int i = 0;
        for (String path : paths) {
            // Empty or null strings map to null URIs, which keeps the array the same length as the
            // paths.
            uri[i] = TextUtils.isEmpty(path) ? null : Uri.parse(path);
            i++;
        }
        return uri;
    }

    /**删除缓存的图片*/
    public static void deleteCacheFiles(Context context) {
        if (filePathsToDelete != null && filePathsToDelete.size() > 0) {
            for (String img : filePathsToDelete) {
                //删除缓存图片时一并删除数据库记录
                deleteMediaStoreFile(context, img);
                FileUtils.deleteFile(img);
                AppLogger.logInfo("删除缓存图片..." + "img = " + img);
            }
            filePathsToDelete.clear();
        }
    }

    /**删除数据库中的图片*/
    private static void deleteMediaStoreFile(Context context, String path) {
        Cursor cursor = MediaStore.Images.Media.query(context.getContentResolver(),
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);
        try {
            // With a media store row for the path, the row is deleted through the content
            // resolver; without one, the file is deleted directly.
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                context.getContentResolver().delete(imageUri, null, null);
            } else {
                File file = new File(path);
                file.delete();
            }
        } finally {
            cursor.close();
        }
    }
}
