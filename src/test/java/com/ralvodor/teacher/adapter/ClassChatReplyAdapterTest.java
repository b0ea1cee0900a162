/*
 * Checks that ClassChatReplyAdapter tags a reply row with the chat item currently set, even when
 * getView reuses a row built for an earlier item. The test binds one item and takes its row. It
 * then swaps in a second item, passes the old row back as convertView and reads the tag from the
 * content view.
 */
package com.ralvodor.teacher.adapter;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.teacher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertSame;

/**
 * A reply row carries the chat item it belongs to, which the click handler reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassChatReplyAdapterTest {

    /**
     * Appends exactly one reply to reply_data. This relies on a new bean already holding a
     * non-null list, or add would throw.
     */
    private static ClassChatItemDataBean itemWithReply(String text) {
        ClassChatItemDataBean item = new ClassChatItemDataBean();
        ClassChatItemDataBean.ReplyData reply = new ClassChatItemDataBean.ReplyData();
        reply.nick = "王老师";
        reply.content = text;
        item.reply_data.add(reply);
        return item;
    }

    @Test
    public void aRecycledRowCarriesTheChatItemItNowShows() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ClassChatReplyAdapter adapter = new ClassChatReplyAdapter(activity);
        FrameLayout parent = new FrameLayout(activity);
        adapter.setItem(itemWithReply("好的"));
        View row = adapter.getView(0, null, parent);

        ClassChatItemDataBean second = itemWithReply("收到");
        adapter.setItem(second);
        // Passing the earlier row as convertView takes the recycling path, where a tag left from
        // the first item would fail the check.
        row = adapter.getView(0, row, parent);

        // The tag is stored under the row layout's id as key, and assertSame demands the very
        // object that was set, not an equal copy.
        assertSame(second, row.findViewById(R.id.text_chatlist2_content).getTag(R.layout.class_chat_list_reply_item));
    }
}
