package com.ralvodor.bigimage;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bm.library.photoview.PhotoView;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Viewing photos full screen: tapping a post's photo in the home feed opens the viewer on that
 * photo, with its position in the title and the share, add-to-album and more buttons; the more
 * menu saves the photo to the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class BigImageActivityTest {

    @Test
    public void tappingAFeedPhotoOpensTheViewer() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        View feed = home.findViewById(R.id.contentView);
        for (int i = 0; i < 10 && shownPhoto(feed) == null; i++) {
            // the photo post stands below the newest post and the feed's ad
            Screens.find(feed, RecyclerView.class).scrollBy(0, 200);
            Screens.idle(200);
        }
        shownPhoto(feed).performClick();
        Screens.idle(500);
        Intent next;
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        assertEquals(BigImageActivity.class.getName(), next.getComponent().getClassName());
        BigImageActivity viewer = Robolectric.buildActivity(BigImageActivity.class, next).setup().get();
        Screens.idle(1000);
        assertEquals("1/1", ((TextView) viewer.findViewById(R.id.txt_title)).getText().toString());
        // the top bar's 更多 sits beside 返回, not over it
        assertTrue(viewer.findViewById(R.id.btn_top_more).getLeft() >= viewer.findViewById(R.id.img_back).getRight());
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.hackyViewPager);
        assertEquals(1, pager.getAdapter().getCount());
        assertTrue(pager.getChildAt(0).findViewById(R.id.imgPicture) instanceof PhotoView);
        assertEquals("分享", label(viewer.findViewById(R.id.text_share_btn)));
        assertEquals("添加", label(viewer.findViewById(R.id.text_add_btn)));

        // 更多 → 保存到手机 fetches the photo into the camera folder
        viewer.findViewById(R.id.text_more_btn).performClick();
        Screens.idle(500);
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) Screens.find(menu, "保存到手机").getParent()).performClick();
        assertTrue(Screens.waitFor(() -> "已保存到/sdcard/DCIM/Camera/".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(new java.io.File(FileUtils.getCameraDir()).listFiles()[0].length() > 0);
    }

    static String label(View button) {
        return ((TextView) button.findViewById(com.ralvodor.wallet.R.id.text_back)).getText().toString();
    }

    /** The first photo shown in the feed (the seed's lantern post). */
    static View shownPhoto(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v.getId() == R.id.image1) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shownPhoto(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
