/*
 * Builds a teacher who manages no kindergarten through raw backend calls, then checks her home
 * drawer. call reads a whole response body from the local backend as UTF-8, and token signs a
 * mobile in with password 123456 to get its access token. With them the test registers the mobile
 * using the SMS code the backend kept, joins kindergarten 2001, and has the seed account
 * 13800000000 put her in class 3001. It then logs in on a fresh LoginActivity and waits for the
 * drawer to list the class, the kindergarten and its all-posts entry.
 */
package com.ralvodor.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.backend.AccountRoutes;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertTrue;

/**
 * For a teacher who manages no kindergarten: she registered, joined 阳光幼儿园 and its head put
 * her in 大一班; her drawer lists the kindergarten, its "all class posts" and her class. (A class of
 * its own: a second login in ClassGuideFragmentAtyTest's process would meet that test's login
 * screen and home, still listening.)
 */
@RunWith(RobolectricTestRunner.class)
public class ClassGuideDrawerMemberTest {

    @Test
    public void drawerListsTheKindergartenAndClassOfATeacherWhoManagesNone() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        String mobile = "13900000250";
        // The code request must come first: it fills AccountRoutes.smsCodes, which the register
        // call reads back.
        call("/teacher_account_register_getvcode?mobile=" + mobile);
        String openid = new JSONObject(call("/teacher_account_register_add?password=123456&mobile=" + mobile + "&vcode="
                + AccountRoutes.smsCodes.get(mobile))).getJSONObject("data").getString("openid");
        call("/h5/kindergarten_entrance?kid=2001&accesstoken=" + token(mobile));
        // Uses the seed account's token, not the new teacher's. The teachers list names 10002 and
        // the new openid, each with its own value after the colon.
        call("/bm_contact_teacher_class_update?classid=3001&teachers=10002:2," + openid + ":3&accesstoken=" + token("13800000000"));
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_pwd).findViewById(com.ralvodor.wallet.R.id.edit_content)).setText("123456");
        // Clears the tap guard before the login tap.
        Screens.pastTapGuard();
        login.findViewById(com.ralvodor.wallet.R.id.btn_ok).performClick();
        // The intent that login starts is built into the screen it names, and settled before the
        // drawer icon is tapped.
        Activity home = Screens.open(Screens.nextStarted(login, 30000));
        Screens.settle(home);
        home.findViewById(R.id.tv_class_menu_icon).performClick();
        View drawer = home.findViewById(R.id.slide_class_list);
        // The drawer's texts serve as the failure message, so a failing run shows what was listed.
        // Only the class is waited for; the next line checks the other two entries at once.
        assertTrue(Screens.texts(drawer), Screens.waitFor(() -> Screens.find(drawer, "大一班") != null, 30000));
        assertTrue(Screens.texts(drawer), Screens.find(drawer, "阳光幼儿园") != null && Screens.find(drawer, "查看所有班级动态") != null);
    }

    static String call(String path) throws Exception {
        // The \A delimiter makes next() return the whole stream as one token; an empty body would
        // make next() throw NoSuchElementException.
        return new Scanner(new URL("http://127.0.0.1:" + BackendServer.PORT + path).openStream(), "UTF-8").useDelimiter("\\A").next();
    }

    static String token(String mobile) throws Exception {
        // Every account here shares password 123456. The token is read from the top-level
        // accesstoken field, unlike the register call's data.openid.
        return new JSONObject(call("/teacher_account_signin?password=123456&mobile=" + mobile)).getString("accesstoken");
    }
}
