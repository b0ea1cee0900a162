/*
 * Robolectric tests that open WebviewAct on a URL and then call its bridge methods directly, as a
 * page's script would. Each test builds the screen through open, calls copyToClipboard, newWebview
 * or the web view's jsPostClick, and drains the main looper so posted work runs. It then checks
 * the clipboard and the next intent the shadow recorded. The page's host decides the outcome: the
 * same calls from another host are expected to leave the clipboard empty and start nothing.
 */
package com.ralvodor.teacher.activity.webview;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.ralvodor.teacher.activity.UserSettingActTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * An in-app page of the app's own host calls the JS bridge (what its script does through
 * the object the screen exposes): it copies a text and opens a further page; a page of another
 * host gets nothing done.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebviewActTest {

    @Before
    public void setUp() throws Exception {
        // Runs UserSettingActTest's setup on a fresh instance, so these tests start from the same
        // prepared environment before any activity is built.
        new UserSettingActTest().setUp();
    }

    private static WebviewAct open(String url) {
        // The three extras hand the page address, the encoded flag and the title to the screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewAct.class)
                .putExtra("weburl", url).putExtra("encoded", false).putExtra("title", "帮助");
        // setup() drives the activity through create, start and resume, so the page is on a
        // visible screen before any bridge call is made.
        return Robolectric.buildActivity(WebviewAct.class, intent).setup().get();
    }

    @Test
    public void theAppsPageCopiesAndOpensAPage() {
        WebviewAct web = open("http://h5.appserver.example/help");
        web.copyToClipboard("BL2024");
        web.newWebview("http://h5.appserver.example/fees", "缴费");
        // Bridge calls may post their work to the main thread, so idling the looper runs that work
        // before the assertions read the clipboard and the started intents.
        ShadowLooper.idleMainLooper();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BL2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // getNextStartedActivity returns and removes the oldest intent the activity started, which
        // here is the page opened by newWebview.
        Intent next = shadowOf(web).getNextStartedActivity();
        assertEquals(WebviewAct.class.getName(), next.getComponent().getClassName());
        assertEquals("http://h5.appserver.example/fees", next.getStringExtra("weburl"));
    }

    @Test
    public void anotherHostsPageGetsNothingDone() {
        WebviewAct web = open("http://other.example.net/page");
        web.copyToClipboard("BL2024");
        web.newWebview("http://other.example.net/next", "x");
        ShadowLooper.idleMainLooper();
        // An empty clipboard together with the null intent below shows that both calls from the
        // other host were dropped.
        assertFalse(((ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        assertNull(shadowOf(web).getNextStartedActivity());
    }

    @Test
    public void aVideoTapWithoutAVideoKeepsThePageOpen() {
        WebviewAct web = open("http://h5.appserver.example/help");
        // The JSON carries only a plate_id, so the tap of type 3 has no further data to act on;
        // the screen must start nothing.
        web.webView.jsPostClick(3, "{\"plate_id\":\"1\"}");
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(web).getNextStartedActivity());
    }
}
