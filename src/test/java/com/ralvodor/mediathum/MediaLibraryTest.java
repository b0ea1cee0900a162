package com.ralvodor.mediathum;

import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The gallery's albums, loaded from the device's media store.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {

    /** A media store that takes a moment to answer, as a large one does. */
    public static class SlowGallery extends MediaSelectActivityTest.Gallery {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return super.query(uri, projection, selection, args, order);
        }
    }

    @Test
    public void twoLoadsAtOnceListEachPhotoOnce() throws Exception {
        MediaSelectActivityTest.Gallery.photos = new String[][]{{"1", MediaSelectActivityTest.photo("a.jpg")}};
        Robolectric.buildContentProvider(SlowGallery.class).create("media");
        MediaLibrary library = MediaLibrary.getInstance();
        library.init(RuntimeEnvironment.getApplication());
        // the album list loads while another screen asks for it too
        Thread other = new Thread(() -> library.getBuckets(true));
        other.start();
        Thread.sleep(100);
        List<ImageBucket> buckets = library.getBuckets(true);
        other.join();
        assertEquals(1, buckets.size());
        assertEquals(1, buckets.get(0).imageList.size());
    }
}
