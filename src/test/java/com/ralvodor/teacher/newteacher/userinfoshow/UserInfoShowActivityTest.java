/*
 * Opens a colleague's profile against the local BackendServer as user 10001, checks the card
 * loaded for member 10002, then runs the add-to-contacts flow. The mobile field fills only after
 * the profile data arrives, so the test waits for it before reading the other views. After the tap
 * it waits again until the bottom button reads 发消息.
 */
package com.ralvodor.teacher.newteacher.userinfoshow;

import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.teacher.R;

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

/**
 * A colleague's profile shows their card (kindergarten, mobile); the user adds them to the
 * address book and the button turns to "send message".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoShowActivityTest {

    @Before
    public void setUp() {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The HTTP client and preferences are set up, with openid and token stored, before the
        // activity is built, so the profile loads as user 10001.
        HttpClient.getInstance().init(app, false);
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("accesstoken", "token-10001");
    }

    @Test
    public void addsTheColleagueToTheAddressBook() throws Exception {
        UserInfoShowActivity profile = Robolectric.buildActivity(UserInfoShowActivity.class, new Intent()
                .putExtra("INTENT_USER_NAME", "李老师").putExtra("INTENT_MEMBER_ID", 10002L)).setup().get();
        TextView mobile = (TextView) profile.findViewById(R.id.middle_tv);
        Screens.waitFor(() -> mobile.getText().length() > 0, 30000);
        assertEquals("13800000002", mobile.getText().toString());
        assertEquals("李老师", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        Button bottom = (Button) profile.findViewById(R.id.btn_bottom);
        // Before the tap she is not a contact, so the button offers 添加到通讯录.
        assertEquals("添加到通讯录", bottom.getText().toString());

        bottom.performClick();
        // The label changes some time after the tap, so the test polls it instead of reading it at
        // once.
        Screens.waitFor(() -> "发消息".contentEquals(bottom.getText()), 30000);
        assertEquals("发消息", bottom.getText().toString());
    }
}
