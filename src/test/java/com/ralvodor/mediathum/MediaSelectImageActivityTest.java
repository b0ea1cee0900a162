/*
 * Checks two photo previews. The first test goes from the home screen's plus button and its 照片
 * popup entry into the picker and ticks three photos. It opens the picker's preview, where the
 * bottom bar must show. It then confirms in the picker to reach the publish screen and opens a
 * preview from its grid, where the bar must be hidden. The second test builds a preview straight
 * from three Image objects, deletes the shown one through the confirmation dialog, and checks the
 * pager and title that remain.
 */
package com.ralvodor.mediathum;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ralvodor.bean.Image;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Previewing picked photos: the picker's preview shows the 原图 / 完成(n) bar; the preview
 * opened from a photo on the publish screen, where there is nothing to confirm, shows none.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectImageActivityTest {

    @Test
    public void previewFromThePublishScreenShowsNoDoneBar() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        // Three photos go into the shared Gallery table, and the provider is registered before the
        // plus tap so the picker's query reaches it.
        MediaSelectActivityTest.Gallery.photos = new String[][]{{"1", MediaSelectActivityTest.photo("a.jpg")},
                {"2", MediaSelectActivityTest.photo("b.jpg")}, {"3", MediaSelectActivityTest.photo("c.jpg")}};
        Robolectric.buildContentProvider(MediaSelectActivityTest.Gallery.class).create("media");
        home.findViewById(R.id.view_plus).performClick();
        Screens.idle(1000);
        // Then the popup's 照片 entry is tapped through the parent of the view that shows that text.
        Screens.pastTapGuard();
        ((View) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "照片").getParent()).performClick();
        Activity gallery = Screens.open(Screens.nextStarted(home, 30000));
        GridView grid = (GridView) gallery.findViewById(R.id.grid_media);
        // There are four children: the camera tile at index 0 and the three photos, which is why
        // the loop ticks indexes 1 to 3.
        assertTrue(Screens.waitFor(() -> grid.getChildCount() == 4, 10000));
        for (int i = 1; i <= 3; i++) {
            Screens.pastTapGuard();
            grid.getChildAt(i).findViewById(R.id.rel_check).performClick();
        }
        // the picker's preview keeps its bar with the count picked
        Screens.pastTapGuard();
        // Tapping rel_container on the first photo, rather than its rel_check, opens the picker's
        // own preview.
        grid.getChildAt(1).findViewById(R.id.rel_container).performClick();
        Activity pickerPreview = Screens.open(Screens.nextStarted(gallery, 30000));
        assertTrue(pickerPreview.findViewById(R.id.rel_bottom).isShown());
        assertEquals("完成(3)", ((TextView) pickerPreview.findViewById(R.id.text_btn_sure)).getText().toString());
        Screens.pastTapGuard();
        // The confirm tap goes to the picker, not its preview, and the publish screen is the next
        // activity the picker starts.
        gallery.findViewById(R.id.text_btn_sure).performClick();
        Activity publish = Screens.open(Screens.nextStarted(gallery, 30000));
        Screens.pastTapGuard();
        ((GridView) publish.findViewById(R.id.gv_media)).getChildAt(1).performClick();
        Activity preview = Screens.open(Screens.nextStarted(publish, 30000));
        // The title reads the shown page over the page count; all three picked photos reach this
        // preview.
        assertEquals("1/3", ((TextView) preview.findViewById(R.id.title_bar_center_text)).getText().toString());
        assertFalse(preview.findViewById(R.id.rel_bottom).isShown());
    }

    @Test
    public void deletingAPhotoTakesItOutOfThePager() throws Exception {
        ArrayList<Image> photos = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            photos.add(new Image(MediaSelectActivityTest.photo(name)));
        }
        // The preview starts at position 1 of the three with SELECT_IMAGES_PRIVEW_MODE 2. No
        // picker or gallery is built, so only the photo files are needed.
        Activity preview = Robolectric.buildActivity(MediaSelectImageActivity.class, new Intent()
                .putExtra("selectImages", photos).putExtra("position", 1).putExtra("SELECT_IMAGES_PRIVEW_MODE", 2)).setup().get();
        Screens.idle(1000);
        preview.findViewById(R.id.delete_icon).performClick();
        // The dialog's 删除 text is found and its parent is tapped to confirm.
        Screens.idle(500);
        ((View) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").getParent()).performClick();
        Screens.idle(1000);
        // the deleted photo's page leaves the pager: two pages stay, the first one shown
        assertEquals("1/2", ((TextView) preview.findViewById(R.id.title_bar_center_text)).getText().toString());
        // Pager children are counted, so the deleted page must leave the view hierarchy, not only
        // the title count.
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.hackyViewPager)).getChildCount());
    }
}
