package com.ralvodor.module.creditmall;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivity;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The points screen's mall entrance opens the credit mall H5 at the configured entrance; a
 * mall page on the app's own domain gets the logged-in user from the page bridge; what the user
 * buys there with points comes off the balance the points screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CreditMallActivityTest {

    @Test
    public void theMallEntranceOpensTheMallForTheLoggedInUser() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Screens.logIn();
        Activity points = Robolectric.buildActivity(BeiliaoPointActivity.class).setup().get();
        TextView amount = points.findViewById(R.id.tv_beimiao_amount);
        assertTrue(Screens.waitFor(() -> amount.getText().length() > 0, 30000));
        int before = Integer.parseInt(amount.getText().toString());
        points.findViewById(R.id.layout_credit_entrance).performClick();
        Intent next = Screens.nextStarted(points, 30000);
        assertNotNull(next);
        assertEquals(CreditMallActivity.class.getName(), Screens.target(next));
        CreditMallActivity mall = (CreditMallActivity) Screens.open(next);
        WebView web = Screens.find(mall.getWindow().getDecorView(), WebView.class);
        assertEquals("http://127.0.0.1:18080/credit/autologin", web.getUrl());

        String page = "http://mall.appserver.example/mobile/index";
        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, page));
        assertEquals(page, web.getUrl());
        String user = mall.getUserInfo();
        assertTrue(user, user.contains("\"mobile\":\"13800000000\"") && user.contains("\"openid\":\"10001\""));

        // the user buys a 150-point item: the mall takes the points off at the backend
        String openid = new JSONObject(user).getString("openid");
        HttpURLConnection buy = (HttpURLConnection) new URL("http://127.0.0.1:" + BackendServer.PORT
                + "/credit/consume?credits=150&orderNum=db1&openid=" + openid).openConnection();
        assertEquals(200, buy.getResponseCode());
        // back on the points screen, the balance the backend now holds shows
        Activity again = Robolectric.buildActivity(BeiliaoPointActivity.class).setup().get();
        TextView now = again.findViewById(R.id.tv_beimiao_amount);
        assertTrue(now.getText().toString(), Screens.waitFor(() -> String.valueOf(before - 150).equals(now.getText().toString()), 30000));
    }

    @Test
    public void aLinkOpenedInANewScreenLeavesTheShownPageWithoutTheUser() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreditMallActivity.class)
                .putExtra(CreditMallActivity.INTENT_URL, "http://mall.vendor.example/index");
        CreditMallActivity mall = Robolectric.buildActivity(CreditMallActivity.class, intent).setup().get();
        WebView web = Screens.find(mall.getWindow().getDecorView(), WebView.class);
        android.webkit.WebView system = (android.webkit.WebView) web.getView();
        // a mall link on the app's domain that the mall opens in a new screen
        String link = "http://mall.appserver.example/mobile/detail?dbnewopen";
        assertTrue(shadowOf(system).getWebViewClient().shouldOverrideUrlLoading(system, link));
        assertEquals("http://mall.vendor.example/index", web.getUrl());
        assertNull(mall.getUserInfo());
    }
}
