package com.ralvodor.timeline.bean;

import android.app.Application;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The home feed and the actions on a post rest on how a feed reply is split into list
 * rows and how a post's rows are taken out again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineFeedListParseBeanTest {

    private static final String FEED = "{\"errcode\":0,\"errmsg\":\"\",\"checkinid\":\"2001\",\"main\":["
            // a class post with five pictures, one like and two replies
            + "{\"listid\":\"102\",\"type\":0,\"createdatetime\":\"2026-12-14 09:00:00\",\"data\":{"
            + "\"timelineid\":\"102\",\"nick\":\"王老师\",\"content\":\"手工课\",\"style\":\"0\","
            + "\"vpics\":[\"a\",\"b\",\"c\",\"d\",\"e\"],"
            + "\"like\":[{\"memberid\":\"7\",\"nick\":\"小明妈妈\"}],"
            + "\"reply_data\":[{\"replyid\":\"1\",\"content\":\"真棒\"},{\"replyid\":\"2\",\"content\":\"好看\"}]}},"
            // a feed ad: no like buttons
            + "{\"listid\":\"101\",\"type\":10,\"createdatetime\":\"2026-12-14 08:00:00\",\"data\":{"
            + "\"timelineid\":\"101\",\"content\":\"绘本推荐\",\"style\":\"0\"}}"
            + "]}";

    private List<TimelineBean> split() {
        TimelineFeedListParseBean bean = new Gson().fromJson(FEED, TimelineFeedListParseBean.class);
        TimelineCheckinBean user = new TimelineCheckinBean();
        user.checkinid = "2001";
        return bean.listMainInClass(RuntimeEnvironment.getApplication(), user);
    }

    private static List<Integer> types(List<TimelineBean> rows) {
        List<Integer> types = new ArrayList<>();
        for (TimelineBean row : rows) {
            types.add(row.getItemViewType(0));
        }
        return types;
    }

    @Test
    public void postIsSplitIntoContentImageActionLikeReplyAndSeparatorRows() {
        List<TimelineBean> rows = split();
        // post: text with the first three pictures, a row with the other two, like/reply buttons,
        // corner top, the likes, two replies, corner bottom, separator; ad: ad row, separator
        assertEquals(java.util.Arrays.asList(0, 1, 2, 5, 3, 4, 4, 5, 6, 9, 6), types(rows));
        assertEquals(3, rows.get(0).vpics.size());
        assertEquals(java.util.Arrays.asList("d", "e"), rows.get(1).vpics);
        assertEquals("好看", rows.get(6).reply.content);
    }

    @Test
    public void removingAnyRowOfAPostRemovesAllItsRowsAndNothingElse() {
        List<TimelineBean> rows = split();
        TimelineBean ad = rows.get(9);
        // a tap on the second reply row deletes the whole post
        assertEquals(0, TimelineFeedListParseBean.removeItemLocal(rows, 6));
        assertEquals(java.util.Arrays.asList(9, 6), types(rows));
        assertSame(ad, rows.get(0));
        assertEquals(-1, TimelineFeedListParseBean.removeItemLocal(rows, 5));
    }

    @Test
    public void updatingAPostWithThumbnailsKeepsItsPicturesOnce() {
        String feed = "{\"errcode\":0,\"main\":[{\"listid\":\"103\",\"type\":0,\"data\":{"
                + "\"timelineid\":\"103\",\"style\":\"110\",\"post_info\":{\"thumbnail\":[\"p\",\"q\"]}}}]}";
        TimelineFeedListParseBean bean = new Gson().fromJson(feed, TimelineFeedListParseBean.class);
        List<TimelineBean> rows = bean.listMainInClass(RuntimeEnvironment.getApplication(), new TimelineCheckinBean());
        List<Integer> before = types(rows);
        // a like on the post re-splits its rows
        TimelineFeedListParseBean.updateItemLocal(rows, 0);
        assertEquals(java.util.Arrays.asList("p", "q"), rows.get(0).chatListBean.data.vpics);
        assertEquals(before, types(rows));
    }
}
