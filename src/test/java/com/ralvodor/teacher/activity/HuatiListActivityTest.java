/*
 * Tests for the community plates and their topic lists. Screens are built from the Intents that
 * taps return, and results are delivered by hand through Robolectric. Covered cases include
 * writing a topic and seeing it listed, and the history list. A reply result after loading a
 * second page must leave each topic listed once. Reaching a plate from the timeline grid is also
 * covered.
 */
package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.newteacher.writeposts.WritePostsTeacherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.ralvodor.teacher.activity.ChatHomeContactAtyTest.tap;
import static com.ralvodor.teacher.activity.ClassChatDetailActivityTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A teacher opens the community, where its plates are listed, then a plate, and sees its name
 * and topics; a tap opens the topic; the community's 浏览记录 lists the user's own topics. The
 * kindergarten timeline's grid leads with the plates: a plate tile opens that plate's topics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HuatiListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Glide's tag id is set as in the app, by MyApplication before any image loads
        Class.forName(MyApplication.class.getName());
        // Reuses the sign-in preparation of `UserSettingActTest` before each test.
        new UserSettingActTest().setUp();
    }

    @Test
    public void showsAPlatesTopicsAndOpensOne() throws Exception {
        CommunityActivity community = Robolectric.buildActivity(CommunityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommunityActivity.class)).setup().get();
        waitForText(community, "育儿交流");
        // `tap` returns the Intent the tap started, and that Intent is used to build the plate
        // screen.
        HuatiListActivity plate = Robolectric.buildActivity(HuatiListActivity.class, tap(community, "专家说")).setup().get();
        waitForText(plate, "专家说");
        waitForText(plate, "如何培养孩子的阅读习惯");
        Intent topic = tap(plate, "入园焦虑的三个应对方法");
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());

        // back from writing a topic there, the page lists it
        Activity write = Robolectric.buildActivity(WritePostsTeacherActivity.class, tap(plate, "写话题")).setup().get();
        ((android.widget.EditText) write.findViewById(R.id.et_title)).setText("睡前故事怎么选");
        ((android.widget.EditText) write.findViewById(R.id.et_content)).setText("选短一些、情节平缓的故事。");
        // Waits past the guard so the send tap is not dropped right after the write screen opened.
        Screens.pastTapGuard();
        write.findViewById(R.id.btn_right_most).performClick();
        assertTrue(Screens.waitFor(write::isFinishing, 30000));
        // Robolectric does not return results on its own. `receiveResult` finds the pending
        // for-result launch whose Intent matches this write-screen Intent and delivers `RESULT_OK`
        // to the plate.
        org.robolectric.Shadows.shadowOf(plate).receiveResult(new Intent(plate, WritePostsTeacherActivity.class), Activity.RESULT_OK, null);
        assertTrue(Screens.waitFor(() -> Screens.texts(plate.getWindow().getDecorView()).contains("睡前故事怎么选"), 30000));

        // 浏览记录 lists the user's own topics
        community.findViewById(R.id.btn_commit).performClick();
        // The community starts the history screen for a result, so the Intent is taken from the
        // for-result queue.
        Activity history = Robolectric.buildActivity(UserHomeHistoryAty.class,
                org.robolectric.Shadows.shadowOf(community).getNextStartedActivityForResult().intent).setup().get();
        waitForText(history, "孩子午睡总是不肯睡怎么办");
    }

    @Test
    public void backFromATopicWithAReplyListsEachTopicOnce() throws Exception {
        // 专家说 with a second page: 20 more topics before its two
        for (int i = 1; i <= 20; i++) {
            // Adds 20 topics to plate 12 with plain HTTP GETs. Together with its two existing
            // topics this makes 22, enough to need a second page.
            new java.net.URL("http://127.0.0.1:" + BackendServer.PORT + "/api_teacher_post_add?plate_id=12&title=topic" + i)
                    .openStream().close();
        }
        HuatiListActivity plate = Robolectric.buildActivity(HuatiListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HuatiListActivity.class).putExtra("plate_id", "12")).setup().get();
        // The newest topic, "topic20", shows on the first page.
        waitForText(plate, "topic20");
        RefreshListView list = (RefreshListView) plate.findViewById(R.id.listClassList);
        int first = list.getAdapter().getCount();
        // Loads page two, so the list grows past its first count.
        list.startLoadMore();
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() > first, 30000));
        int shown = list.getAdapter().getCount();
        // back from a topic where a reply was posted (result 999)
        org.robolectric.Shadows.shadowOf(plate).receiveResult(tap(plate, "topic20"), 999, null);
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() != shown, 30000));
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only `NewTopic` items are counted, since the adapter can also hold rows of other
            // types.
            if (list.getAdapter().getItem(i) instanceof TopicListParseBean.NewTopic) {
                ids.add(((TopicListParseBean.NewTopic) list.getAdapter().getItem(i)).post_id);
            }
        }
        // If a reload appended page one onto the 22 rows already shown, some ids would repeat and
        // the set would be smaller than the list.
        assertEquals(ids.toString(), new java.util.HashSet<>(ids).size(), ids.size());
    }

    @Test
    @Config(application = MyApplication.class)
    public void aPlateTileOfTheGridOpensThePlatesTopics() throws Exception {
        // `false` opens the kindergarten-wide timeline, whose grid leads with the plates.
        Activity timeline = ClassTimelineListActivityTest.timelineFromHome(false);
        ClassTimelineListActivityTest.gridTile(timeline, "育儿交流").performClick();
        Activity plate = Screens.open(Screens.nextStarted(timeline, 30000));
        assertEquals(HuatiListActivity.class, plate.getClass());
        waitForText(plate, "孩子午睡总是不肯睡怎么办");
    }
}
