package com.ralvodor.module.home;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.view.WaterMarkView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Acting on a post in the home feed: the post's action popup offers 赞; liking sends it to the
 * backend and the post then lists the teacher among its likers. Its 评论 opens the reply screen; the
 * sent reply shows under the post with the teacher's name, in a row as wide as the list past its inset.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineItemActionTest {

    @Test
    public void likingAndReplyingShowTheTeacher() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        View content = home.findViewById(R.id.contentView);
        assertTrue("the feed's posts", Screens.waitFor(() -> content.findViewById(R.id.iv_icon) != null, 30000));
        assertEquals(Collections.emptyList(), TimelineHomeFragmentTest.texts(content, R.id.text_item_zanlist, new ArrayList<String>()));
        // the post's menu button and its 赞/评论 button each carry their word
        assertEquals(R.id.timeline_item_more, ((View) Screens.find(content, "更多").getParent()).getId());
        assertEquals("赞/评论", ((WaterMarkView) content.findViewById(R.id.iv_icon)).getWatermark().markText);
        content.findViewById(R.id.iv_icon).performClick();
        Screens.idle(500);
        Thread.sleep(700); // past the double-tap guard
        View like = home.getWindow().getDecorView().findViewById(R.id.tv_like);
        like.performClick();
        Screens.idle(3000);
        ArrayList<String> likers = (ArrayList<String>) TimelineHomeFragmentTest.texts(content, R.id.text_item_zanlist, new ArrayList<String>());
        assertEquals(1, likers.size());
        assertTrue(likers.get(0), likers.get(0).endsWith("王老师"));
        // the like is hers, not her class's: a colleague of the class (李老师) still sees the post unliked
        try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT + "/teacher_timeline_feed?checkinid=3001&openid=10002").openStream()) {
            assertFalse(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("\"liked\":\"1\""));
        }

        Screens.idle(600); // past the double-tap guard (ClickUtil reads the wall clock, which pastTapGuard leaves alone)
        content.findViewById(R.id.iv_icon).performClick();
        Screens.idle(600);
        home.getWindow().getDecorView().findViewById(R.id.tv_reply).performClick();
        Activity reply = Screens.open(Screens.nextStarted(home, 30000));
        ((EditText) reply.findViewById(R.id.edit_content)).setText("收到，谢谢老师");
        reply.findViewById(R.id.btn_send).performClick();
        assertTrue(Screens.texts(content), Screens.waitFor(() -> Screens.texts(content).contains("王老师: 收到，谢谢老师"), 30000));
        // the reply's row keeps its layout's inset under the post's text and reaches the list's right edge
        View row = (View) Screens.find(content, "王老师: 收到，谢谢老师").getParent();
        assertTrue(row.getLeft() > 0);
        assertEquals(((View) row.getParent()).getWidth(), row.getRight());
    }
}
