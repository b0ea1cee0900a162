/*
 * Signs in with a direct HTTP request instead of the login screen, then opens the new-message
 * setting screen and turns the chat switch on. The test knows the save is done when the latest
 * toast equals the saved-setting string. It polls for that toast and idles the main looper between
 * sleeps so that HTTP callbacks posted there can run. The result is then read from NotifySettings.
 * signIn is static and is reused by SettingAtyTest.
 */
package com.ralvodor.module.setting.view;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.teacher.R;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.view.SlideSwitch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.prefs.PrefsHelper;
import easemob.ext.cache.NotifySettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The user turns chat notifications on; the server setting is saved, "setting saved" shows
 * and the switch state is kept (the others stay off).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewMsgSettingAtyTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        // Prefs and the HTTP client are set up before sign-in, because the login request goes
        // through this client.
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
        signIn("13800000000", "123456");
    }

    /** Signs the seed teacher in; later requests carry the token, as after the login screen. */
    static void signIn(String mobile, String password) throws Exception {
        final String[] reply = new String[1];
        RequestParams params = new RequestParams();
        params.addParam("mobile", mobile);
        params.addParam("password", password);
        HttpClient.getInstance().request(R.string.teacher_account_signin, params, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        });
        // Waits up to 250 rounds of 20 ms, about 5 s. If no reply arrives, reply[0] stays null,
        // the JSON parse below throws, and setup fails.
        for (int i = 0; i < 250 && reply[0] == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        JSONObject login = new JSONObject(reply[0]);
        // Added as a client-wide parameter, the token goes with every later request, as it would
        // after a real login.
        HttpClient.getInstance().addParam("accesstoken", login.getString("accesstoken"));
    }

    @Test
    public void chatSwitchOnIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NewMsgSettingAty screen = Robolectric.buildActivity(NewMsgSettingAty.class).setup().get();
        SlideSwitch chat = (SlideSwitch) screen.findViewById(R.id.check_chat).findViewById(R.id.slideswitch_btn);
        // Chat notifications start off before the user touches the switch.
        assertFalse(chat.isChecked());
        chat.setChecked(true);
        String saved = app.getString(R.string.newmsg_text_setting_success);
        // Stops as soon as the saved toast shows, or after about 5 s. The assertion after the loop
        // reports the toast that was last seen.
        for (int i = 0; i < 250 && !saved.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(saved, ShadowToast.getTextOfLatestToast());
        assertTrue(NotifySettings.getInstance(app).isChat());
        // Only the chat setting changed; class notifications stay off.
        assertFalse(NotifySettings.getInstance(app).isClass());
    }
}
