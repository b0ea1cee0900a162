/*
 * Hands a chat group from its creator to a member through GroupAssignApi and checks the outcome
 * against BackendServer. The transfer helper turns the callback API into a blocking call, and the
 * test talks to the chat side directly through ImPeer. Every request carries openid 10001, the
 * creator of the group.
 */
package com.ralvodor.module.chatting.transfergroupowner;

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
import static org.junit.Assert.assertTrue;

/**
 * Manage a group chat, handing the group over: the new owner is what the server holds, the
 * members hear it, and the old owner can no longer hand it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupAssignApiTest {

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // Each request sent by HttpClient carries openid 10001, so the transfer is always made as
        // this user.
        HttpClient.getInstance().addParam("openid", "10001");
    }

    /**
     * Blocks for at most 100 rounds of 50 ms and parses the reply. On failure the error's text is
     * stored, which stops the wait at once; that text is then parsed as JSON like any reply.
     */
    private static JSONObject transfer(String groupId, String imid) throws Exception {
        final AtomicReference<String> result = new AtomicReference<>();
        new GroupAssignApi().transferOwner(groupId, imid, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String response) {
                result.set(response);
            }

            @Override
            public void onFailure(int task, Throwable error) {
                result.set(String.valueOf(error));
            }
        });
        for (int i = 0; i < 100 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return new JSONObject(result.get());
    }

    @Test
    public void theGroupGoesToTheNewOwnerAndTheMembersHearIt() throws Exception {
        ImPeer li = new ImPeer("t10002", "im10002");
        String groupId = ((JSONObject) ImPeer.call("/bm_chat_group_create", "openid", "10001",
                "imids", "t10002,t10003")).getString("groupid");
        // Synced once before the transfer, so the sync at 137 is the one made after the hand-over.
        li.sync();

        assertEquals(0, transfer(groupId, "t10002").getInt("errcode"));

        assertEquals("t10002", ((JSONObject) ImPeer.call("/im/group", "groupId", groupId)).getString("owner"));
        JSONArray events = li.sync();
        boolean heard = false;
        for (int i = 0; i < events.length(); i++) {
            JSONObject message = events.getJSONObject(i).optJSONObject("message");
            // Events with no message are skipped through optJSONObject; any single
            // group_assign_action message is enough to set heard.
            heard |= message != null && "group_assign_action".equals(message.getJSONObject("body").getString("action"));
        }
        assertTrue("the members hear of the new owner", heard);

        // The caller is still 10001, who no longer owns the group, so a second hand-over must be
        // refused with errcode 601.
        assertEquals(601, transfer(groupId, "t10003").getInt("errcode"));
    }
}
