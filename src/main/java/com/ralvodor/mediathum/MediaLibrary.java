/*
 * Builds an in-memory catalogue of the device's media from the MediaStore content provider. Images
 * are grouped into buckets keyed by bucket id, and videos are kept in one flat list. Each entry
 * carries a content URI, a file path, a cached thumbnail path and a selection flag read from
 * SelectedImages. The single shared instance needs init with a Context before any query, since
 * every query goes through the stored ContentResolver. Images and videos load on the first
 * getBuckets or getVideos call and reload only when refresh is true, while resetSelection clears
 * the selection flags in both caches.
 */
package com.ralvodor.mediathum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.ralvodor.bean.Image;
import com.ralvodor.util.ClickUtil;
import com.ralvodor.util.AppLogger;
import com.ralvodor.util.StringUtils;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediaLibrary {

    /**
     * Created on first use by getInstance and then shared by every caller for the life of the
     * process.
     */
    private static MediaLibrary instance;
    private ContentResolver resolver;
    /**
     * Filled only by loadAlbums: one map per audio album row, with every value stored as a string.
     */
    private List<HashMap<String, String>> albums = new ArrayList<HashMap<String, String>>();

    /**
     * Set only after an image cursor has been read, so a failed query leaves it false and the next
     * getBuckets(false) tries again.
     */
    private boolean imagesLoaded = false;
    /**
     * Image id as a decimal string mapped to its thumbnail file path; loadImageThumbnails fills it
     * and loadImages reads it, and entries are overwritten but never removed.
     */
    private HashMap<String, String> imageThumbnails = new HashMap<String, String>();
    /**
     * Bucket id mapped to its bucket; it is filled and cleared under lock, and the concurrent map
     * lets getBuckets copy its entries after releasing the lock.
     */
    private final ConcurrentHashMap<String, ImageBucket> buckets = new ConcurrentHashMap<String, ImageBucket>();
    /**
     * Guards the check, clear and reload of buckets in getBuckets and the walk over them in
     * resetSelection.
     */
    private final Object lock = new Object();

    private boolean videosLoaded = false;
    /**
     * Video id (the thumbnail row's VIDEO_ID) mapped to its thumbnail file path, matched against
     * each video's _id in loadVideos.
     */
    private HashMap<String, String> videoThumbnails = new HashMap<String, String>();

    /**
     * getVideos returns this list itself, so callers hold the live list that a later refresh
     * clears and refills.
     */
    private ArrayList<Image> videos = new ArrayList<Image>();

    /**
     * Extra bucket appended after the sorted buckets by getBuckets; resetSelection sets it back to
     * null.
     */
    private ImageBucket extraBucket;

    private MediaLibrary() {

    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two threads that both passed the first check from each creating one.
     */
    public static MediaLibrary getInstance() {
        if (instance == null) {
            synchronized (MediaLibrary.class) {
                if (instance == null) {
                    instance = new MediaLibrary();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before any load; a query made before it uses a null resolver inside the try blocks,
     * so the error is logged and the load yields nothing.
     */
    public void init(Context context) {
        this.resolver = context.getContentResolver();
    }

    /**
     * Clears the global selection and the extra bucket first, then resets isSelected on every
     * cached image under lock and on every cached video outside it.
     */
    public synchronized void resetSelection() {
        SelectedImages.clearSelected();
        getInstance().setExtraBucket(null);
        synchronized (lock) {
            // called through AbstractMap so that Map.keySet() is the method invoked
            for (String key : ((AbstractMap<String, ImageBucket>) buckets).keySet()) {
                ImageBucket bucket = buckets.get(key);
                if (bucket.imageList != null) {
                    List<Image> imageList = bucket.imageList;
                    for (Image bean : imageList) {
                        if (bean != null) {
                            bean.isSelected = false;
                        } else {
                            AppLogger.logError("image=" + bean);
                        }
                    }
                } else {
                    AppLogger.logError("bucket=" + bucket);
                }
            }
        }

        // Videos live outside buckets, so they need their own pass.
        for (Image video : videos) {
            if (video != null) {
                video.isSelected = false;
            } else {
                AppLogger.logError("video=" + video);
            }
        }
    }

    /**
     * Reads every image thumbnail row into imageThumbnails keyed by IMAGE_ID. If the query fails,
     * the map is left as it was. When two rows share an image id, the later row wins.
     */
    private void loadImageThumbnails() {
        String[] projection = {MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.IMAGE_ID,
                MediaStore.Images.Thumbnails.DATA};

        Cursor thumbnailsCursor = null;
        try {
            thumbnailsCursor = resolver.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
        } catch (Exception e) {
            AppLogger.logVerbose("", e);
        }

        if (thumbnailsCursor != null) {
            // Column indexes are fetched only once a first row exists; the do/while then handles
            // that first row before moving on.
            if (thumbnailsCursor.moveToFirst()) {
                int thumbnailIdColumn = thumbnailsCursor
                        .getColumnIndex(MediaStore.Images.Thumbnails._ID);
                int imageIdColumn = thumbnailsCursor
                        .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                int dataColumn = thumbnailsCursor
                        .getColumnIndex(MediaStore.Images.Thumbnails.DATA);

                do {
                    int thumbnailId = thumbnailsCursor
                            .getInt(thumbnailIdColumn);
                    int imageId = thumbnailsCursor.getInt(imageIdColumn);
                    String data = thumbnailsCursor.getString(dataColumn);
                    // The int id is turned into a string so it matches the string id that
                    // loadImages reads from the media table.
                    imageThumbnails.put(imageId + "", data);
                } while (thumbnailsCursor.moveToNext());
            }
            thumbnailsCursor.close();
        }

    }

    @SuppressWarnings("unused")
    private void loadAlbums() {
        String[] projection = {MediaStore.Audio.Albums._ID,
                MediaStore.Audio.Albums.ALBUM,
                MediaStore.Audio.Albums.ALBUM_ART,
                MediaStore.Audio.Albums.ALBUM_KEY,
                MediaStore.Audio.Albums.ARTIST,
                MediaStore.Audio.Albums.NUMBER_OF_SONGS};

        Cursor thumbnailsCursor = null;
        try {
            thumbnailsCursor = resolver.query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, projection, null, null,
                    null);
        } catch (Exception e) {
            AppLogger.logVerbose("", e);
        }

        if (thumbnailsCursor != null) {
            if (thumbnailsCursor.moveToFirst()) {
                int idColumn = thumbnailsCursor
                        .getColumnIndex(MediaStore.Audio.Albums._ID);
                int albumColumn = thumbnailsCursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM);
                int albumArtColumn = thumbnailsCursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART);
                int albumKeyColumn = thumbnailsCursor
                        .getColumnIndex(MediaStore.Audio.Albums.ALBUM_KEY);
                int artistColumn = thumbnailsCursor
                        .getColumnIndex(MediaStore.Audio.Albums.ARTIST);
                int numOfSong = thumbnailsCursor
                        .getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS);

                do {
                    int _id = thumbnailsCursor.getInt(idColumn);
                    String img = thumbnailsCursor.getString(albumColumn);
                    String albumArt = thumbnailsCursor.getString(albumArtColumn);
                    String albumKey = thumbnailsCursor.getString(albumKeyColumn);
                    String artist = thumbnailsCursor.getString(artistColumn);
                    int numSongs = thumbnailsCursor.getInt(numOfSong);
                    HashMap<String, String> hash = new HashMap<String, String>();
                    hash.put("_id", _id + "");
                    hash.put("album", img);
                    hash.put("albumArt", albumArt);
                    hash.put("albumKey", albumKey);
                    hash.put("artist", artist);
                    hash.put("numOfSongs", numSongs
                            + "");
                    albums.add(hash);
                } while (thumbnailsCursor.moveToNext());
            }
            thumbnailsCursor.close();
        }

    }

    /**
     * 加载手机内部所有的图片
     */
    private void loadImages() {
        long curtime = System.currentTimeMillis();

        // Thumbnails are read first so the thumbnailPath lookup for each image below finds its
        // entry.
        loadImageThumbnails();

        Cursor cursor = null;
        // Newest first, so each bucket's imageList comes out in descending date order.
        String orderBy = MediaStore.Images.Media.DATE_ADDED;

        // Values are read below by position in this array: 0 id, 1 bucket id, 3 path, 7 bucket
        // name, 8 date added, so reordering it changes what is read.
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.PICASA_ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.TITLE, MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED
        };
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                    null, null, orderBy + " desc");
        } catch (Exception e) {
            AppLogger.logVerbose("", e);
        }

        if (cursor != null) {

            // moveToNext starts before the first row, so an empty cursor runs no iterations.
            while (cursor.moveToNext()) {

                String id = cursor.getString(cursor.getColumnIndex(columns[0]));
                String bucketId = cursor.getString(cursor
                        .getColumnIndex(columns[1]));

                String path = cursor.getString(cursor.getColumnIndex(columns[3]));

                String bucketName = cursor.getString(cursor
                        .getColumnIndex(columns[7]));

                long dateAdded = cursor.getLong(cursor
                        .getColumnIndex(columns[8]));

                // A row without a path or bucket id can't be opened or grouped, so it is dropped.
                if (TextUtils.isEmpty(path) || bucketId == null) {
                    continue;
                }

                //如果文件不存在，则丢弃。
                File file = new File(path);
                // Missing or zero-length files are dropped before counting, so bucket.count counts
                // only images kept.
                if (!file.exists() || file.length() <= 0) {
                    continue;
                }

                ImageBucket bucket = buckets.get(bucketId);
                // A bucket is created on the first kept image with that id, and its name comes
                // from that row.
                if (bucket == null) {
                    bucket = new ImageBucket();
                    buckets.put(bucketId, bucket);
                    bucket.imageList = new ArrayList<Image>();
                    bucket.bucketName = bucketName;
                }
                bucket.updateLastDataAdded(dateAdded);
                bucket.count++;
                Image bean = new Image(path);
                // For id 42 this gives the EXTERNAL_CONTENT_URI string followed by "/42".
                bean.uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + id;
                bean.imageId = id;
                bean.path = path;
                bean.dateAdded = dateAdded;
                // Null when the thumbnail table has no row for this image.
                bean.thumbnailPath = imageThumbnails.get(id);
                // The flag is read from the global selection, so a reload keeps images that were
                // already picked.
                bean.isSelected = SelectedImages.isSelected(bean);
                bucket.imageList.add(bean);
            }


            // Reached only when the query gave a cursor; a failed query leaves imagesLoaded false.
            imagesLoaded = true;
            cursor.close();
            AppLogger.logInfo("use time: "
                    + (System.currentTimeMillis() - curtime) + " ms");
        }
    }

    /**
     * 根据图库分类获取所有的手机照片
     *
     * @param refresh 是否需要刷新
     */
    public List<ImageBucket> getBuckets(boolean refresh) {
        // Equivalent to refresh || !imagesLoaded. The check and the clear happen inside the lock.
        synchronized (lock) {
            if (refresh || (!refresh && !imagesLoaded)) {
                if (refresh) {
                    // loadImages adds to existing buckets, so without this clear a refresh would
                    // append each image a second time and double every count.
                    buckets.clear();
                }

                loadImages();
            }
        }

        // A fresh list is built so sorting and appending the extra bucket leave the map untouched.
        List<ImageBucket> returnList = new ArrayList<ImageBucket>();

        for (Map.Entry<String, ImageBucket> entry : buckets.entrySet()) {
            returnList.add(entry.getValue());
        }

        // 按照图片最新时间进行排序
        Collections.sort(returnList);

        // Appended after the sort so it always sits last, and only when ClickUtil.isEmpty reports
        // its list non-empty.
        if (extraBucket != null && !ClickUtil.isEmpty(extraBucket.imageList)) {
            returnList.add(extraBucket);
        }

        return returnList;
    }

    /**
     * Like loadImages but for videos: no grouping, rows ordered newest first, each file checked on
     * disk before it is kept.
     */
    private void loadVideos() {
        long curtime = System.currentTimeMillis();

        // Thumbnails are read first so the per-video lookup below can find them.
        loadVideoThumbnails();

        // Columns are looked up by name below, so their order here doesn't matter.
        String[] columns = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA};
        String orderBy = MediaStore.Video.Media.DATE_ADDED;
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    columns, null, null, orderBy + " desc");
        } catch (Exception e) {
            AppLogger.logVerbose("", e);
        }

        if (cursor != null) {

            while (cursor.moveToNext()) {
                String data = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DATA));

                // Rows with no path, or with "tempCompress" anywhere in the path, are skipped.
                if (!TextUtils.isEmpty(data) && !data.contains("tempCompress")) {
                    //如果文件不存在，则丢弃。
                    File file = new File(data);
                    if (!file.exists() || file.length() <= 0) {
                        continue;
                    }

                    Image video = new Image(data);
                    video.isVideo = true;

                    video.imageId = cursor.getString(cursor
                            .getColumnIndex(MediaStore.Video.Media._ID));
                    video.uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            + "/" + video.imageId;

                    // Duration as MediaStore stores it, in milliseconds.
                    video.videoDuration = cursor.getLong(cursor
                            .getColumnIndex(MediaStore.Video.Media.DURATION));
                    video.thumbnailPath = videoThumbnails.get(video.imageId);
                    video.isSelected = SelectedImages.isSelected(video);
                    videos.add(video);
                }
            }

            cursor.close();
            // Marked loaded only after a cursor was read, so a failed query lets the next
            // getVideos(false) retry.
            videosLoaded = true;

            AppLogger.logInfo("use time: "
                    + (System.currentTimeMillis() - curtime) + " ms");
        }
    }

    /**
     * Reads every video thumbnail row into videoThumbnails keyed by VIDEO_ID; a failed query
     * leaves the map unchanged.
     */
    private void loadVideoThumbnails() {
        String[] projection = {MediaStore.Video.Thumbnails._ID,
                MediaStore.Video.Thumbnails.VIDEO_ID,
                MediaStore.Video.Thumbnails.DATA};

        Cursor thumbnailsCursor = null;
        try {
            thumbnailsCursor = resolver.query(
                    MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
        } catch (Exception e) {
            AppLogger.logVerbose("", e);
        }

        if (thumbnailsCursor != null) {
            while (thumbnailsCursor.moveToNext()) {
                String thumbnailId = thumbnailsCursor
                        .getString(thumbnailsCursor
                                .getColumnIndex(MediaStore.Video.Thumbnails.VIDEO_ID));
                String data = thumbnailsCursor
                        .getString(thumbnailsCursor
                                .getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                videoThumbnails.put(thumbnailId, data);
            }

            thumbnailsCursor.close();
        }
    }

    /**
     * Same refresh rule as getBuckets, but it runs without the lock and hands back the live videos
     * list.
     */
    public List<Image> getVideos(boolean refresh) {
        if (refresh || (!refresh && !videosLoaded)) {
            if (refresh) {
                videos.clear();
            }
            loadVideos();
        }
        return videos;
    }

    /**
     * Looks up one image by _id, passing the id as a selection argument; returns null when the
     * query fails or no row matches.
     */
    public String getImagePath(String id) {
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        String data = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Images.Media._ID + "=?", new String[]{id},
                    null);
        } catch (Exception e) {

            AppLogger.logVerbose("", e);
        }

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                data = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
            return data;
        }
        return data;
    }

    /**
     * 获取小图
     */
    public Bitmap getVideoThumbnail(String videoId) {
        Bitmap videoThumbnail = null;
        try {
            videoThumbnail = MediaStore.Video.Thumbnails.getThumbnail(resolver,
                    StringUtils.parseLong(videoId),
                    MediaStore.Video.Thumbnails.MICRO_KIND, null);
            AppLogger.logDebug("bitmap=" + videoThumbnail);
        } catch (Exception e) {
            AppLogger.logVerbose("", e);
        }
        return videoThumbnail;
    }

    /**
     * 获取小图
     */
    public Bitmap getImageThumbnail(String imageId) {
        // Same as getVideoThumbnail, but for images; any failure gives null.
        Bitmap imageThumbnail = null;
        try {
            imageThumbnail = MediaStore.Images.Thumbnails.getThumbnail(resolver,
                    StringUtils.parseLong(imageId),
                    MediaStore.Images.Thumbnails.MICRO_KIND, null);
            AppLogger.logDebug("bitmap=" + imageThumbnail);
        } catch (Exception e) {
            AppLogger.logVerbose("", e);
        }
        return imageThumbnail;
    }

    /**
     * Returns a new list: a valid position gives that bucket's images, and any other position, for
     * example -1 or 3 when there are 3 buckets, joins all buckets' images in getBuckets order,
     * extra bucket included.
     */
    public ArrayList<Image> getBucketImages(int position) {
        ArrayList<Image> list = new ArrayList<Image>();

        List<ImageBucket> buckets = getBuckets(false);
        if (position >= 0 && position < buckets.size()) {
            ImageBucket bucket = buckets.get(position);
            list.addAll(bucket.imageList);
        } else {
            for (ImageBucket b : buckets) {
                list.addAll(b.imageList);
            }
        }
        return list;
    }

    /**
     * Cleared again by resetSelection.
     */
    public void setExtraBucket(ImageBucket bucket) {
        this.extraBucket = bucket;
    }

}
