package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.WebsiteItem;
import com.ralvodor.event.EventBus;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.webview.WebviewAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After logging in, home opens the kindergarten's timeline and the user taps its function
 * grid's "微官网" item: the class website screen opens. (Home opens that timeline on the type-2
 * event the drawer posts for a kindergarten tap; for a kindergarten the teacher manages the drawer
 * posts type 0, which home shows without the grid, so the test posts type 2.) Tapping "电子名片" shows the kindergarten's e-card
 * with its name and a QR code drawn from the ecard_info reply; "预览网站" opens the kindergarten's
 * website preview; tapping the manage item shows the list of mini-site sections to manage. (One method: a second login in the same JVM opens nothing.)
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicCardActivityTest {

    /** Taps the website screen's item at the position; returns the screen it opens. */
    private static Intent tap(Activity site, int position, String title) throws Exception {
        GridView grid = (GridView) site.findViewById(R.id.gridview);
        View[] item = new View[1];
        assertTrue(Screens.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View row = grid.getChildAt(i).findViewById(R.id.lin_container);
                Object tag = row == null ? null : row.getTag(R.id.lin_container);
                if (tag instanceof WebsiteItem && ((WebsiteItem) tag).position == position) {
                    item[0] = row;
                }
            }
            return item[0] != null;
        }, 30000));
        assertTrue(Screens.texts(item[0]).contains(title));
        // what was opened before (the home frame's new-teacher guide) is not this tap's; a tap
        // within 500 ms of the last launch would be dropped by ActivityLauncher's throttle
        Screens.idle(1000);
        while (shadowOf(site.getApplication()).getNextStartedActivity() != null) {
        }
        while (shadowOf(site).getNextStartedActivity() != null) {
        }
        item[0].performClick();

        Intent next = Screens.nextStarted(site, 30000);
        assertNotNull("the item opened nothing", next);
        return next;
    }

    @Test
    public void websiteOpensECardAndManageList() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Activity home = Screens.logIn();
        // home opens the kindergarten's timeline with its function grid (TimelineHomeFragment's
        // openClassTimeline)
        KindergartenListManager kindergartens = KindergartenListManager.getInstance();
        assertTrue(Screens.waitFor(() -> kindergartens.currentKindergarten != null, 30000));
        KindergartenListEvent tapped = new KindergartenListEvent();
        tapped.type = 2;
        tapped.kindergarten = kindergartens.currentKindergarten;
        Screens.idle(1000);
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        EventBus.post(tapped);
        Intent timeline = Screens.nextStarted(home, 30000);
        assertEquals(ClassTimelineListActivity.class.getName(), Screens.target(timeline));
        Activity grid = Screens.open(timeline);
        View item = ClassTimelineListActivityTest.gridTile(grid, "微官网");
        Screens.pastTapGuard(); // home launched the timeline
        item.performClick();
        Intent in = Screens.nextStarted(grid, 30000);
        assertEquals(ClassWebsiteActivity.class.getName(), Screens.target(in));
        Activity site = Screens.open(in);

        Intent next = tap(site, 2, "电子名片");
        assertEquals(ElectronicCardActivity.class.getName(), Screens.target(next));
        Activity card = Screens.open(next);
        ImageView qr = (ImageView) card.findViewById(R.id.iv_qrcode);
        assertTrue("no QR code; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + "; screen: " + Screens.texts(card.getWindow().getDecorView()), Screens.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null, 30000));
        assertEquals("阳光幼儿园", ((TextView) card.findViewById(R.id.tv_qrcode_address)).getText().toString());

        // 预览网站 opens the kindergarten's website preview, for its kindergarten id
        next = tap(site, 1, "预览网站");
        assertEquals(WebviewAct.class.getName(), Screens.target(next));
        String url = next.getStringExtra("weburl");
        assertTrue(url, url.startsWith("http://127.0.0.1:" + BackendServer.PORT + "/?") && url.endsWith("&kid=2001"));

        next = tap(site, 0, "管理");
        assertEquals(ClassWebsiteManageActivity.class.getName(), Screens.target(next));
        assertEquals("2001", next.getStringExtra("kindergartenid"));
        Activity manage = Screens.open(next);
        View root = manage.getWindow().getDecorView();
        String first = manage.getString(R.string.cls_web_manage1);
        String last = manage.getString(R.string.cls_web_manage7);
        assertTrue("screen: " + Screens.texts(root), Screens.waitFor(() -> Screens.texts(root).contains(first)
                && Screens.texts(root).contains(last), 30000));
        // each item opens its own page
        Screens.pastTapGuard();
        ((View) Screens.find(root, "每周食谱").getParent()).performClick();
        assertTrue(Screens.nextStarted(manage, 30000).getStringExtra("weburl").contains("/web/recipes/2001"));
    }
}
