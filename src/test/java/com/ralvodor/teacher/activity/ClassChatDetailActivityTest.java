package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowLooper;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J35: a teacher opens one post of the class timeline (seed post 102 of class 2001) and sees it
 * in full. J36: from there they reply; the reply screen sends the text, closes with its result and
 * the post shows the reply under it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassChatDetailActivityTest {

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets the replies of the backend stand-in arrive until the screen shows text (5 s at most). */
    static TextView waitForText(Activity activity, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        TextView found = null;
        while (found == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            View decor = activity.getWindow().getDecorView();
            // a tall window, so that a list lays out all its rows
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 6000);
            found = findText(decor, text);
        }
        assertNotNull("not shown: " + text, found);
        return found;
    }

    private ClassChatDetailActivity openPost() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassChatDetailActivity.class)
                .putExtra("ts_checkinid", "2001").putExtra("ts_timelineid", "102");
        ClassChatDetailActivity detail = Robolectric.buildActivity(ClassChatDetailActivity.class, intent).setup().get();
        waitForText(detail, "明天上午九点开家长会");
        return detail;
    }

    @Test
    public void opensThePostInFull() throws Exception {
        openPost();
    }

    @Test
    public void aReplySentFromThePostShowsUnderIt() throws Exception {
        ClassChatDetailActivity detail = openPost();
        detail.findViewById(R.id.rel_bottom).performClick();
        Intent toReply = shadowOf(detail).getNextStartedActivity();
        assertEquals(QuickReplyActivity.class.getName(), toReply.getComponent().getClassName());

        QuickReplyActivity reply = Robolectric.buildActivity(QuickReplyActivity.class, toReply).setup().get();
        ((EditText) reply.findViewById(R.id.edit_content)).setText("收到，准时参加");
        reply.findViewById(R.id.btn_send).performClick();
        long end = System.currentTimeMillis() + 5000;
        while (!reply.isFinishing() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("the reply screen closes once sent", reply.isFinishing());
        assertEquals(999, shadowOf(reply).getResultCode());

        shadowOf(detail).receiveResult(toReply, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
        waitForText(detail, "收到，准时参加");
    }
}
