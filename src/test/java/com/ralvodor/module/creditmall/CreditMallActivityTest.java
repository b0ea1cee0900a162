package com.ralvodor.module.creditmall;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J76: the points screen's mall entrance opens the credit mall H5 at the configured entrance; a
 * mall page on the app's own domain gets the logged-in user from the page bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditMallActivityTest {

    @Test
    public void theMallEntranceOpensTheMallForTheLoggedInUser() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Screens.logIn();
        Activity points = Robolectric.buildActivity(BeiliaoPointActivity.class).setup().get();
        points.findViewById(R.id.layout_credit_entrance).performClick();
        Intent next = Screens.nextStarted(points, 30000);
        assertNotNull(next);
        assertEquals(CreditMallActivity.class.getName(), Screens.target(next));
        CreditMallActivity mall = (CreditMallActivity) Screens.open(next);
        WebView web = find(mall.getWindow().getDecorView());
        assertEquals("http://127.0.0.1:18080/credit/autologin", web.getUrl());

        String page = "http://mall.appserver.example/mobile/index";
        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, page));
        assertEquals(page, web.getUrl());
        String user = mall.getUserInfo();
        assertTrue(user, user.contains("\"mobile\":\"13800000000\"") && user.contains("\"openid\":\"10001\""));
    }

    static WebView find(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
