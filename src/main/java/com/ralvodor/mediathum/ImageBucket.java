/*
 * Holds one album group: its display name, image count, image list and the newest add time among
 * its images, which drives sorting so that groups with more recent images come first.
 */
package com.ralvodor.mediathum;

import com.ralvodor.bean.Image;

import java.util.List;

/**存放相册分组数据*/
public class ImageBucket implements Comparable {
    public int count = 0;
    public String bucketName;

    //分组中的图片
    public List<Image> imageList;

    private long lastDataAdded;//最后一张图片的添加时间，根据这个字段进行排序

    public ImageBucket() {
    }

    @Override
    public int compareTo(Object other) {
        return compareByDate((ImageBucket) other);
    }

    /**
     * Keeps the largest time seen so far: feeding 100, 300, 200 leaves 300. Any value not above
     * the current one (initially 0) is ignored.
     */
    public void updateLastDataAdded(long dataAdded) {
        if (dataAdded > lastDataAdded) {
            this.lastDataAdded = dataAdded;
        }
    }

    @Override
    public String toString() {
        return "ImageBucket [count=" + count + ", bucketName=" + bucketName + ", lastDataAdded=" + lastDataAdded
                + ", imageList.size()=" + (imageList == null ? "null" : imageList.size()) + "]";
    }

    /**
     * 按最后添加时间倒序比较
     */
    public int compareByDate(ImageBucket other) {
        if (other == null)
        {
            return 0;
        }
        // Descending order: this=200 and other=100 gives -1, so the newer group sorts before the
        // older one, and equal times give 0.
        if (other == null || other.lastDataAdded != this.lastDataAdded) {
            return this.lastDataAdded > other.lastDataAdded ? -1 : 1;
        } else {
            return 0;
        }
    }
}
