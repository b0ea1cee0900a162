package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PrefsHelper;

import static com.ralvodor.teacher.activity.ClassChatDetailActivityTest.waitForText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J46: from the own-profile settings the teacher renames themself.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSettingActTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
        JSONObject login = new JSONObject(post(R.string.teacher_account_signin, "13800000000", "123456"));
        HttpClient.getInstance().addParam("accesstoken", login.getString("accesstoken"));
    }

    /** Signs in with mobile and password through the app's HttpClient; the raw reply. */
    static String post(int api, String mobile, String password) throws InterruptedException {
        final String[] reply = new String[1];
        RequestParams params = new RequestParams();
        params.addParam("mobile", mobile);
        params.addParam("password", password);
        HttpClient.getInstance().request(api, params, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        });
        long end = System.currentTimeMillis() + 5000;
        while (reply[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull(reply[0]);
        return reply[0];
    }

    static UserSettingAct openSettings() {
        MemberInfoParseBean info = new MemberInfoParseBean();
        info.data = new MemberInfoParseBean.Data();
        info.data.name = "王老师";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSettingAct.class).putExtra("infoBean", info);
        return Robolectric.buildActivity(UserSettingAct.class, intent).setup().get();
    }

    static void waitUntilFinishing(Activity activity) throws Exception {
        assertTrue(Screens.waitFor(activity::isFinishing, 5000));
    }

    @Test
    public void renamesTheTeacher() throws Exception {
        UserSettingAct settings = openSettings();
        waitForText(settings, "王老师");
        settings.findViewById(R.id.rel_userhome_name).performClick();
        Intent toName = shadowOf(settings).getNextStartedActivity();
        UserHomeNameAty name = Robolectric.buildActivity(UserHomeNameAty.class, toName).setup().get();
        ((EditText) name.findViewById(R.id.edit_content)).setText("王小美");
        name.findViewById(R.id.btn_right_most).performClick();
        waitUntilFinishing(name);

        shadowOf(settings).receiveResult(toName, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        waitForText(settings, "王小美");
    }
}
