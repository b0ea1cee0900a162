/*
 * Checks the class message list against the app's local database and push message cache, which
 * both tests open for teacher 10001 through openMessageCache before the activity is built. One
 * test feeds a push payload into PushMessageCache and follows the unread class count from 1 to 0
 * as the list opens. The other saves 25 messages straight into the database and checks that
 * loading more rows leaves the list's first visible position where it was. layOut drains the main
 * looper and then gives the list a fixed 1080 by 800 size, so positions are measured the same way
 * each time.
 */
package com.ralvodor.teacher.activity;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.igexin.PushMessageCache;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.util.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class message arrives by push (a parent's comment on a post); the message list shows it
 * and opening the list marks the class messages read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassMessageListActTest {

    @Test
    public void pushedClassCommentIsListedAndMarkedRead() throws Exception {
        final Context app = openMessageCache();
        // The payload's customMsg has type class and carries a comment with nick and content; once
        // cached it counts as one unread class message for openid 10001, the id that
        // openMessageCache stores in prefs.
        PushMessageCache.getInstance().bindPushClient(app, "{\"aps\":{\"alert\":\"小明妈妈评论了你的动态\"},"
                + "\"customMsg\":{\"type\":\"class\",\"url\":\"ibeiliao://timeline?id=101\",\"data\":{\"type\":1,"
                + "\"createdatetime\":1765700000,\"data\":{\"timelineid\":101,\"content\":\"灯笼真漂亮！\","
                + "\"nick\":\"小明妈妈\",\"classname\":\"大一班\"}}}}");
        Screens.waitFor(() -> PushMessageCache.getInstance().getUnreadClassCount("10001") == 1, 30000);

        ClassMessageListAct a = Robolectric.buildActivity(ClassMessageListAct.class).setup().get();
        List<TextView> shown = ClassTimelineListActivityTest.waitFor(a.getWindow().getDecorView(), "灯笼真漂亮");
        String all = ClassTimelineListActivityTest.texts(shown).toString();
        assertTrue(all, all.contains("小明妈妈"));
        assertTrue(all, all.contains("灯笼真漂亮！"));
        // Opening the list is what clears the count; waitFor allows up to 30 s, and the assertion
        // then reports the count that is left.
        Screens.waitFor(() -> PushMessageCache.getInstance().getUnreadClassCount("10001") == 0, 30000);
        assertEquals(0, PushMessageCache.getInstance().getUnreadClassCount("10001"));
    }

    @Test
    public void loadingTheNextPageKeepsTheScrollPosition() throws Exception {
        openMessageCache();
        // createdatetime falls by one per message, from 1765700000 for 留言0 down to 1765699976 for
        // 留言24, so 留言0 is the newest.
        for (int i = 0; i < 25; i++) {
            ClassAndCommunityMessageBean m = new ClassAndCommunityMessageBean();
            m.openId = "10001";
            m.type = "class";
            m.createdatetime = 1765700000 - i;
            m.content = "留言" + i;
            m.nick = "家长" + i;
            DbHelper.getDb().save(m);
        }

        ClassMessageListAct a = Robolectric.buildActivity(ClassMessageListAct.class).setup().get();
        ClassTimelineListActivityTest.waitFor(a.getWindow().getDecorView(), "留言0");
        final RefreshListView list = a.findViewById(R.id.iv_message_list);
        // Row 12 is selected and the list laid out so that getFirstVisiblePosition reflects it;
        // before must be above 0, or the later comparison would prove nothing.
        list.setSelection(12);
        layOut(list);
        int before = list.getFirstVisiblePosition();
        assertTrue(String.valueOf(before), before > 0);
        list.startLoadMore();
        // The HeaderViewListAdapter is unwrapped so that header and footer rows are not counted; a
        // count of 25 means every saved message is loaded.
        Screens.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == 25, 30000);
        layOut(list);
        assertEquals(before, list.getFirstVisiblePosition());
    }

    /** The teacher 10001's database and message cache, opened as the app opens them. */
    private static Context openMessageCache() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "10001");
        // The wait below lasts until DbHelper.getDb returns a database, since the saves and the
        // message cache both use it.
        DbHelper.initDb(app, "beiliao_teacher.db", 1, AppConstants.BEAN_CLASSES, null);
        Screens.waitFor(() -> DbHelper.getDb() != null, 30000);
        PushMessageCache.getInstance().init(app);
        return app;
    }

    private static void layOut(View list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 800);
    }
}
