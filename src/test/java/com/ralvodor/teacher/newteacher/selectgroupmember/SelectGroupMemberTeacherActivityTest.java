/*
 * Runs the group picker end to end against the local BackendServer. setUp starts the server, marks
 * external storage as mounted, and stores a logged-in teacher in the HTTP client and preferences.
 * It then adds a third staff member through the real API and waits for the request to succeed. The
 * test opens the picker for kindergarten 2001, waits for the new member to appear, taps two rows
 * and confirm, and expects the picker to finish and start a group chat intent that carries a
 * userId. row and containsText find a list row by searching its views for an exact label.
 */
package com.ralvodor.teacher.newteacher.selectgroupmember;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;
import com.ralvodor.util.ActivityNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.PrefsHelper;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user picks two colleagues from the kindergarten's staff and confirms; the group is
 * created and its chat opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SelectGroupMemberTeacherActivityTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        // storage as on a device: the group's avatar is made in this test's own folder, which no other test's cache clean-up empties
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The client is initialised before any request. The token is also added as a default
        // parameter, so the staff-add call below sends accesstoken.
        HttpClient.getInstance().init(app, false);
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("accesstoken", "token-10001");
        HttpClient.getInstance().addParam("accesstoken", "token-10001");
        // Forces the navigator to use the teacher package for the screens it starts.
        ActivityNavigator.setPackageOverride(ActivityNavigator.TEACHER_PACKAGE);
        // a third teacher, as the staff screen adds one
        final boolean[] added = new boolean[1];
        RequestParams p = new RequestParams();
        p.addParam("name", "赵老师");
        p.addParam("mobile", "13900003333");
        p.addParamValue("postid", 3);
        p.addParamValue("kindergartenid", 2001);
        // Only onSuccess is overridden, so a failed add leaves the flag false and the wait below
        // runs its full 30 000 ms.
        HttpClient.getInstance().request(R.string.bm_contact_teacher_contacts_staff_add, p, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                added[0] = true;
            }
        });
        Screens.waitFor(() -> added[0], 30000);
    }

    private static View row(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        // Header and footer positions are skipped, so only data rows are asked for. getView gets a
        // null convertView, so each check builds a fresh row instead of reading the ListView's own
        // children.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (containsText(row, name)) {
                return row;
            }
        }
        return null;
    }

    private static boolean containsText(View v, String text) {
        if (v instanceof TextView) {
            // contentEquals compares the whole text, so 赵老师 does not match a longer label that
            // contains it.
            return text.contentEquals(((TextView) v).getText());
        }
        // Walks the row depth first; the first TextView with the exact text returns true, and any
        // view that is neither a TextView nor a ViewGroup yields false.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (containsText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void twoColleaguesMakeAGroupChat() throws Exception {
        // The picker starts with select type 1, add type 2 and kindergarten 2001, the kindergarten
        // the setUp member was added to.
        SelectGroupMemberTeacherActivity picker = Robolectric.buildActivity(SelectGroupMemberTeacherActivity.class,
                new Intent().putExtra("INTENT_SELECT_TYPE", 1).putExtra("INTENT_ADD_TYPE", 2)
                        .putExtra("INTENT_KINDERGARDEN_ID", 2001)).setup().get();
        CusRelativeLayout page = (CusRelativeLayout) picker.findViewById(R.id.rel_content);
        ListView staff = page.refreshListView;
        // Waiting for the freshly added teacher shows that the staff list has loaded from the
        // server, including setUp's addition, before any row is tapped.
        Screens.waitFor(() -> row(staff, "赵老师") != null, 30000);
        row(staff, "李老师").performClick();
        row(staff, "赵老师").performClick();
        picker.findViewById(R.id.btn_confirm).performClick();
        // The assert after the wait fails if the picker has not finished within 30 s of the
        // confirm tap.
        Screens.waitFor(picker::isFinishing, 30000);
        assertTrue(picker.isFinishing());
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertNotNull(chat);
        // The chat screen is reached through an action string rather than a class name.
        assertEquals("com.ralvodor.teacher.chatting.group", chat.getAction());
        assertNotNull(chat.getStringExtra("userId"));
    }
}
