/*
 * Shares content two ways against the local backend. First the test builds the params map the
 * share board would pass and opens ShareToClassActivity with it. It waits until a class is shown,
 * reads that class's id by reflection, presses send, and fetches the class timeline straight from
 * the backend to find the shared text. Then it reuses the same map with new content and a link,
 * starts the contacts screen, catches that start through home, clicks the contact's row and
 * confirms the send dialog.
 */
package com.ralvodor.module.share;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Shared content is posted to the chosen class and shows in that class's timeline, or sent to
 * a contact of a class's address book.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ShareToClassActivityTest {

    @Test
    public void sharedContentShowsInTheClassTimeline() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Activity home = Screens.logIn();
        // what the share board hands the screen for the class target
        HashMap<String, String> params = new HashMap<>();
        params.put(AppConstants.KEY_TITLE, "春游通知");
        params.put(AppConstants.KEY_CONTENT, "春游通知 http://127.0.0.1:18080/spring");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShareToClassActivity.class)
                .putExtra(AppConstants.SHARE_PARAMS, params);
        Activity share = Robolectric.buildActivity(ShareToClassActivity.class, open).setup().get();
        android.widget.TextView selected = share.findViewById(com.ralvodor.teacher.R.id.tv_selected_class);
        // The selected-class text fills in only after the class list loads, so its being non-empty
        // marks that a class was picked.
        assertTrue("no class shown", Screens.waitFor(() -> selected.getText().length() > 0, 30000));
        // selectedClass is private, so reflection reads the id of the class the screen picked. The
        // timeline request below then asks for that same class.
        String classid = ((com.ralvodor.bean.CheckinClassBean) field(share, "selectedClass")).classid;
        assertTrue("no class chosen", classid != null && !classid.isEmpty());

        share.findViewById(com.ralvodor.wallet.R.id.btn_right_most).performClick();
        // The latest toast is part of the failure message, so a refused send shows its reason.
        assertTrue("not sent; toast: " + ShadowToast.getTextOfLatestToast(), Screens.waitFor(share::isFinishing, 30000));

        String timeline;
        try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/teacher_timeline_classTimelines?checkinid=" + classid).openStream()) {
            // Reads the whole body as one token. Replacing escaped "\/" with "/" undoes JSON slash
            // escaping, so the URL inside the shared text can match.
            timeline = new Scanner(in, "UTF-8").useDelimiter("\\A").next().replace("\\/", "/");
        }
        assertTrue(timeline, timeline.contains("春游通知 http://127.0.0.1:18080/spring"));

        // what the share board hands the class's address book for the contact target
        params.put(AppConstants.KEY_CONTENT, "明天去公园");
        params.put(AppConstants.KEY_LINK, "http://127.0.0.1:18080/spring");
        com.ralvodor.module.share.contacts.ContactsActivity.start(RuntimeEnvironment.getApplication(), "2001", "3001", "3001", params);
        // The contacts screen is started from the application context, and the start is caught
        // through the home activity.
        Activity book = Screens.open(Screens.nextStarted(home, 30000));
        assertTrue(Screens.waitFor(() -> Screens.find(book.getWindow().getDecorView(), "李老师") != null, 30000));
        android.view.View row = Screens.find(book.getWindow().getDecorView(), "李老师");
        // The matched text view sits inside the row, so the loop climbs parents up to the first
        // view that has a click listener.
        while (!row.hasOnClickListeners()) {
            row = (android.view.View) row.getParent();
        }
        row.performClick();
        android.app.Dialog confirm = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        Screens.find(confirm.getWindow().getDecorView(), "发送").performClick();
        // The success toast is already showing right after the send button is clicked.
        assertEquals(book.getString(com.ralvodor.wallet.R.string.share_success), ShadowToast.getTextOfLatestToast());
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not inherited.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
