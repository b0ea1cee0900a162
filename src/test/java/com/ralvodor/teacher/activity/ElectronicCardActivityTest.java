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
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * J42: after logging in, the user opens the class website screen (as the home grid's
 * "mobile web" item does for kindergarten 2001), taps "电子名片" and sees the kindergarten's e-card
 * with its name and a QR code drawn from the ecard_info reply.
 */
@RunWith(RobolectricTestRunner.class)
public class ElectronicCardActivityTest {

    @Test
    public void eCardShowsNameAndQrCode() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Screens.logIn();

        Intent in = new Intent().putExtra("kidcard", "2001").putExtra("classNameCard", "阳光幼儿园")
                .putExtra("recruit", 1);
        Activity site = Robolectric.buildActivity(ClassWebsiteActivity.class, in).setup().get();
        GridView grid = (GridView) site.findViewById(R.id.gridview);
        View[] ecard = new View[1];
        assertTrue(Screens.waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i).findViewById(R.id.lin_container);
                Object tag = item == null ? null : item.getTag(R.id.lin_container);
                if (tag instanceof WebsiteItem && ((WebsiteItem) tag).position == 2) {
                    ecard[0] = item;
                }
            }
            return ecard[0] != null;
        }, 30000));
        assertTrue(Screens.texts(ecard[0]).contains("电子名片"));
        // what the home frame opened on the way (the new-teacher guide) is not this job's; a tap
        // within 500 ms of that launch would be dropped by ActivityLauncher's throttle
        Screens.idle(1000);
        while (org.robolectric.Shadows.shadowOf(site.getApplication()).getNextStartedActivity() != null) {
        }
        ecard[0].performClick();

        Intent next = Screens.nextStarted(site, 30000);
        assertNotNull("the e-card item opened nothing", next);
        assertEquals(ElectronicCardActivity.class.getName(), Screens.target(next));
        Activity card = Screens.open(next);
        ImageView qr = (ImageView) card.findViewById(R.id.iv_qrcode);
        assertTrue("no QR code; toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                + "; screen: " + Screens.texts(card.getWindow().getDecorView()), Screens.waitFor(() -> qr.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null, 30000));
        assertEquals("阳光幼儿园", ((TextView) card.findViewById(R.id.tv_qrcode_address)).getText().toString());
    }
}
