/*
 * Calls the settings model directly against the local backend and checks each effect two ways: the
 * reply's errcode, and what other members observe through IM peers. setUp starts the server and
 * adds openid 10001 to every request, so the model acts as that teacher. The single test creates a
 * fresh group with two other teachers. It then renames the group, mutes all, removes one member
 * and dismisses the group, in that order. Each step needs the group to still exist, and the last
 * check uses the member who was not removed.
 */
package com.ralvodor.module.chatting.groupchatsetting;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.chat.ImPeer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Manage a group chat through the settings screen's model: renaming, muting all, removing a
 * member and dismissing reach the server, and the members' devices hear them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupChatSettingModelTest {
    private GroupChatSettingModel model;

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
        HttpClient.getInstance().addParam("openid", "10001");
        model = new GroupChatSettingModel(RuntimeEnvironment.getApplication());
    }

    /**
     * Turns the model's callback style into a blocking reply. run starts the request, and reply
     * polls up to 100 times, 50 ms apart, draining the main looper. A failure becomes an errcode
     * of -1, so the errcode assertions report it.
     */
    private abstract static class Call {
        abstract void run(HttpCallback2 callback);

        JSONObject reply() throws Exception {
            final AtomicReference<String> result = new AtomicReference<>();
            run(new HttpCallback2() {
                @Override
                public void onSuccess(int task, String response) {
                    result.set(response);
                }

                @Override
                public void onFailure(int task, Throwable error) {
                    result.set("{\"errcode\":-1,\"errmsg\":\"" + error + "\"}");
                }
            });
            for (int i = 0; i < 100 && result.get() == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            return new JSONObject(result.get());
        }
    }

    /**
     * Fetches the group's state from the IM side, independent of the HTTP reply.
     */
    private static JSONObject group(String id) throws Exception {
        return (JSONObject) ImPeer.call("/im/group", "groupId", id);
    }

    /**
     * An event counts when either its own kind or its message body's action equals the given name.
     */
    private static boolean heard(JSONArray events, String kind) throws Exception {
        for (int i = 0; i < events.length(); i++) {
            JSONObject e = events.getJSONObject(i);
            JSONObject m = e.optJSONObject("message");
            if (kind.equals(e.getString("kind")) || (m != null && kind.equals(m.getJSONObject("body").optString("action")))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void renameMuteRemoveAndDismiss() throws Exception {
        final String g = ((JSONObject) ImPeer.call("/bm_chat_group_create", "openid", "10001",
                "imids", "t10002,t10003")).getString("groupid");
        ImPeer li = new ImPeer("t10002", "im10002");
        ImPeer zhang = new ImPeer("t10003", "im10003");
        // Each peer syncs once here, before any change, so the checks below look at the syncs that
        // follow each change.
        li.sync();
        zhang.sync();

        assertEquals(0, new Call() {
            void run(HttpCallback2 cb) {
                model.requestUpdateGroupName(g, "家长会筹备组", cb);
            }
        }.reply().getInt("errcode"));
        assertEquals("家长会筹备组", group(g).getString("groupName"));
        assertTrue(heard(li.sync(), "group_update_action"));

        assertEquals(0, new Call() {
            void run(HttpCallback2 cb) {
                model.requestMuteAll(g, cb);
            }
        }.reply().getInt("errcode"));
        // A muted member's send must throw an IllegalStateException whose message contains 603. If
        // the send returns, the AssertionError is not caught by that catch and fails the test.
        try {
            li.sendText(g, "GroupChat", "收到");
            throw new AssertionError("a muted member could speak");
        } catch (IllegalStateException refused) {
            assertTrue(refused.getMessage().contains("603"));
        }

        assertEquals(0, new Call() {
            void run(HttpCallback2 cb) {
                model.requestRemoveMembers(g, "t10003", cb);
            }
        }.reply().getInt("errcode"));
        // Checks the member list's JSON text for the removed id.
        assertFalse(group(g).getJSONArray("members").toString().contains("t10003"));
        assertTrue(heard(zhang.sync(), "group_removed"));

        assertEquals(0, new Call() {
            void run(HttpCallback2 cb) {
                model.requestDismissGroup(g, cb);
            }
        }.reply().getInt("errcode"));
        // The dismissal is checked through li, because zhang has already been removed.
        assertTrue(heard(li.sync(), "group_destroyed"));
    }
}
