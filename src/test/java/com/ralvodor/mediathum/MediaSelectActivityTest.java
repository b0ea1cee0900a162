/*
 * Runs the photo picker against an in-memory media store. The Gallery provider answers image
 * queries from its static photos table, and photo writes the real JPEG files that those rows point
 * to. Each test fills the table, registers the provider under the "media" authority, and only then
 * builds MediaSelectActivity, so the picker's first query sees the test's photos. The first test
 * goes through the grid, the album list and the done button to the result handed back. The second
 * checks the select-all icon after one tap.
 */
package com.ralvodor.mediathum;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.Image;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking photos from the gallery: the grid shows the device's photos after the camera tile,
 * the album list each album's cover; the teacher ticks two and confirms, and the caller gets both back (result 999, "selectImages").
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectActivityTest {

    /** The device's media store: the photos a test put there. */
    public static class Gallery extends ContentProvider {
        /**
         * Each row is {id, path}. The field is static, so it outlives a single test, and every
         * test shown assigns it before registering the provider; the empty default yields cursors
         * with no rows.
         */
        public static String[][] photos = {};

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has exactly the requested columns. Any URI other than the external images
            // one gets it with no rows, and selection, args and order are ignored, so every photo
            // matches any filter.
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                for (String[] p : photos) {
                    Object[] row = new Object[projection.length];
                    for (int i = 0; i < projection.length; i++) {
                        String col = projection[i];
                        // _ID gets p[0] and DATA gets the path. Both bucket columns get one fixed
                        // album ("1", "Camera"), DISPLAY_NAME and TITLE get the file name, SIZE
                        // gets "100", DATE_ADDED gets p[0] again, and any other column gets null.
                        // For {"2", ".../b.jpg"} and projection [_ID, TITLE, SIZE], the row is
                        // ["2", "b.jpg", "100"].
                        row[i] = col.equals(MediaStore.Images.Media._ID) ? p[0] : col.equals(MediaStore.Images.Media.DATA) ? p[1]
                                : col.equals(MediaStore.Images.Media.BUCKET_ID) ? "1" : col.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? "Camera"
                                : col.equals(MediaStore.Images.Media.DISPLAY_NAME) || col.equals(MediaStore.Images.Media.TITLE) ? new File(p[1]).getName()
                                : col.equals(MediaStore.Images.Media.SIZE) ? "100" : col.equals(MediaStore.Images.Media.DATE_ADDED) ? p[0] : null;
                    }
                    c.addRow(row);
                }
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    public static String photo(String name) throws Exception {
        // Writes a 40×30 ARGB_8888 bitmap as JPEG at quality 80 into the cache directory under the
        // given name, replacing any file of that name, and returns its path so a Gallery row
        // points at a decodable image.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f.getPath();
    }

    /** The cover an album row shows (none: null). */
    static Drawable cover(View row) {
        return ((ImageView) row.findViewById(com.ralvodor.wallet.R.id.image)).getDrawable();
    }

    @Test
    public void pickedPhotosGoBackToTheCaller() throws Exception {
        BackendServer.start();
        String first = photo("a.jpg");
        String second = photo("b.jpg");
        Gallery.photos = new String[][]{{"1", first}, {"2", second}};
        // Registered before the activity is built, so the picker's first query on the media
        // authority reaches Gallery.
        Robolectric.buildContentProvider(Gallery.class).create("media");
        MediaSelectActivity gallery = Robolectric.buildActivity(MediaSelectActivity.class,
                new Intent().putExtra("select_mode", 0).putExtra("select_image_max", 9)).setup().get();
        Screens.idle(2000);
        GridView grid = (GridView) gallery.findViewById(R.id.grid_media);
        assertEquals(3, grid.getChildCount()); // the camera tile and the two photos
        // the album list shows each album with its cover photo
        gallery.findViewById(R.id.text_change).performClick();
        ListView albums = (ListView) gallery.findViewById(R.id.list_media);
        // The first album row's cover must end up as a drawable that is not a plain ColorDrawable,
        // that is, a decoded photo rather than a color fill.
        assertTrue(Screens.waitFor(() -> albums.getChildCount() > 0 && cover(albums.getChildAt(0)) != null
                && !(cover(albums.getChildAt(0)) instanceof ColorDrawable), 10000));
        gallery.findViewById(R.id.text_change).performClick();
        Thread.sleep(600); // past the double-tap guard
        // Index 0 is the camera tile, so children 1 and 2 are the two photos.
        grid.getChildAt(1).findViewById(R.id.rel_check).performClick();
        Thread.sleep(600); // past the double-tap guard
        grid.getChildAt(2).findViewById(R.id.rel_check).performClick();
        TextView done = (TextView) gallery.findViewById(R.id.text_btn_sure);
        assertEquals("完成(2)", done.getText().toString());
        assertTrue(done.getWidth() > 0); // beside the count left, at its own width
        Thread.sleep(600);
        done.performClick();
        ShadowActivity shadow = shadowOf(gallery);
        // The result code and the "selectImages" extra are read through the activity's shadow; the
        // extra is cast unchecked to a list of Image.
        assertEquals(999, shadow.getResultCode());
        List<Image> picked = (List<Image>) shadow.getResultIntent().getSerializableExtra("selectImages");
        assertEquals(2, picked.size());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void theSelectAllIconShowsTheStateATapLeaves() throws Exception {
        BackendServer.start();
        Gallery.photos = new String[][]{{"1", photo("a.jpg")}};
        Robolectric.buildContentProvider(Gallery.class).create("media");
        MediaSelectActivity gallery = Robolectric.buildActivity(MediaSelectActivity.class,
                new Intent().putExtra("select_mode", 0).putExtra("select_image_max", 9)).setup().get();
        Screens.idle(2000);
        ImageView checkAll = (ImageView) gallery.findViewById(R.id.iv_check_all);
        // A single tap from the loaded state must set isSelectAll. The icon must then be the one
        // created from icon_album_select, which is the resource id getCreatedFromResId reports.
        checkAll.performClick();
        assertTrue(gallery.isSelectAll);
        assertEquals(R.drawable.icon_album_select, shadowOf(checkAll.getDrawable()).getCreatedFromResId());
    }

}
