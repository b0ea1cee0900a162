/*
 * Exercises the chat send paths against the local backend. The logged-in account sends through
 * MessageSender or ChatIdUtils, and ImPeer accounts act as the other side, pulling what the server
 * relays and replying. setUp stores the openid and user name in prefs before the SDK logs in. The
 * one-to-one test expects that name back as the message's hx_nick attribute, and the reply's
 * unread count to be exactly one. The group test checks that one send reaches two other members.
 */
package com.ralvodor.chat.message;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.chat.ImPeer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Chat one-to-one and in a group: a message the teacher sends shows in the other account's
 * conversation, and a reply shows in the teacher's, unread until read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageSenderTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start();
        PrefsHelper.init(RuntimeEnvironment.getApplication());
        // The user name stored here is what the peer must see as hx_nick in the one-to-one test.
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("userName", "王老师");
        EMChat.getInstance().init(RuntimeEnvironment.getApplication());
        final CountDownLatch latch = new CountDownLatch(1);
        EMChatManager.getInstance().login("t10001", "im-10001", new EMCallBack() {
            public void onSuccess() {
                latch.countDown();
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /**
     * Syncs up to 50 times, 100 ms apart, for about 5 s. It returns the message of the first event
     * whose kind is "message" and skips acks and group changes. Any other events in the same batch
     * are dropped, and if none arrives the test fails with the account named.
     */
    private static JSONObject awaitMessage(ImPeer peer) throws Exception {
        for (int i = 0; i < 50; i++) {
            JSONArray events = peer.sync();
            for (int j = 0; j < events.length(); j++) {
                if ("message".equals(events.getJSONObject(j).getString("kind"))) {
                    return events.getJSONObject(j).getJSONObject("message");
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message for " + peer.account);
    }

    @Test
    public void textGoesToTheOtherAccountAndTheReplyComesBack() throws Exception {
        // Clearing the conversation resets its unread count, so the later check for exactly 1
        // counts only the reply.
        EMChatManager.getInstance().clearConversation("t10002");
        ImPeer li = new ImPeer("t10002", "im10002");
        // Logs the peer in and pulls its held events once before the send; awaitMessage then looks
        // only at later syncs.
        li.sync();
        MessageSender.sendTextMessage("t10002", "明天开家长会");

        JSONObject got = awaitMessage(li);
        assertEquals("t10001", got.getString("from"));
        assertEquals("明天开家长会", got.getJSONObject("body").getString("text"));
        assertEquals("王老师", got.getJSONObject("attrs").getString("hx_nick"));

        li.sendText("t10001", "Chat", "好的，收到");
        EMConversation conversation = EMChatManager.getInstance().getConversation("t10002");
        // Waits up to about 5 s for the reply to count as unread. If it never arrives, the
        // assertions below fail.
        for (int i = 0; i < 50 && conversation.getUnreadMsgCount() < 1; i++) {
            Thread.sleep(100);
        }
        EMMessage reply = conversation.getLastMessage();
        assertEquals("好的，收到", ((TextMessageBody) reply.getBody()).getMessage());
        // The assertion expects a received one-to-one message to map to the sender's account as
        // its conversation id.
        assertEquals("t10002", ChatIdUtils.getConversationId(reply));
        assertEquals(1, conversation.getUnreadMsgCount());
    }

    @Test
    public void groupMessageReachesEveryOtherMember() throws Exception {
        ImPeer li = new ImPeer("t10002", "im10002");
        ImPeer zhang = new ImPeer("t10003", "im10003");
        li.sync();
        zhang.sync();
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.setReceipt("g20001");
        message.setChatType(EMMessage.ChatType.GroupChat);
        message.addBody(new TextMessageBody("请大家交一下周报"));
        // Each of the two member peers is then expected to receive the message with "to" set to
        // the group id.
        ChatIdUtils.sendMessage2(message, null);

        assertEquals("请大家交一下周报", awaitMessage(li).getJSONObject("body").getString("text"));
        assertEquals("g20001", awaitMessage(zhang).getString("to"));
    }
}
