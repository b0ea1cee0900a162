/*
 * Registers the app-link router factory before each test, then hands link strings to the router
 * from a bare activity and inspects the intent it started. App links name native screens, and a
 * babyweb link carries a web URL after its host segment. An http URL ending in .pdf goes to the
 * PDF viewer with the URL as an extra. An unknown app path starts nothing and shows a toast.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.teacher.activity.webview.PDFViewTeacherActivity;
import com.ralvodor.teacher.activity.webview.WebviewAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * A tapped in-app link opens its screen: an app link its native screen, a web link the web
 * page, a PDF link the PDF viewer; an unknown app path only says it is not supported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLinkOptionsTest {

    private Activity from;

    @Before
    public void setUp() {
        // as MyApplication.initAppLink does
        ProtocolRouter.setRouterFactory(new AppLinkOptions());
        from = Robolectric.setupActivity(Activity.class);
    }

    /**
     * Returns the next activity the router started, or null if it started none; the main looper is
     * idled first so a start posted there is seen.
     */
    private Intent open(String link) {
        ProtocolRouter.createIntent(from, link);
        ShadowLooper.idleMainLooper();
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void linksOpenTheirScreens() {
        assertEquals(SettingAty.class.getName(), open("ibeiliao://set").getComponent().getClassName());
        assertEquals(FeedbackAty.class.getName(), open("ibeiliao://feedback").getComponent().getClassName());

        // Everything after the babyweb host segment reaches the web screen unchanged as its weburl
        // extra.
        Intent web = open("babyweb://com.ralvodor/http://127.0.0.1:18080/h5/notice?id=7");
        assertEquals(WebviewAct.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/h5/notice?id=7", web.getStringExtra("weburl"));

        Intent pdf = open("http://127.0.0.1:18080/files/plan.pdf");
        assertEquals(PDFViewTeacherActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/files/plan.pdf", pdf.getStringExtra("INTENT_SHARE_URL"));
    }

    @Test
    public void anAppLinkEndingInAQuestionMarkOpensItsScreen() {
        // A trailing question mark with no parameters must still resolve to the settings screen.
        assertEquals(SettingAty.class.getName(), open("ibeiliao://set?").getComponent().getClassName());
    }

    @Test
    public void pdfTitledWithAPercentSignOpens() {
        Intent pdf = open("http://127.0.0.1:18080/files/plan.pdf?title=%E5%87%BA%E5%8B%A4%E7%8E%87100%25");
        // The viewer is built from the routed intent, whose title parameter is percent-encoded,
        // and must not be finishing after setup.
        assertFalse(Robolectric.buildActivity(PDFViewTeacherActivity.class, pdf).setup().get().isFinishing());
    }

    @Test
    public void unknownAppPathIsNotSupported() {
        // Null means the router started no activity for this path.
        assertNull(open("ibeiliao://nosuchscreen"));
        assertEquals("不支持的链接", ShadowToast.getTextOfLatestToast());
    }
}
