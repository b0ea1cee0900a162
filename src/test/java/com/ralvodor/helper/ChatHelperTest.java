package com.ralvodor.helper;

import android.app.Application;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.homepage.contacts.ChatUserCache;
import com.ralvodor.http.HttpClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J18: after the account login the app starts the IM SDK, logs in with the account's IM id, loads
 * the groups, and keeps the chat contacts in the user table (as the home frame asks at start).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatHelperTest {

    @Test
    public void loginKeepsGroupsAndContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("accesstoken", "token-10001");
        HttpClient.getInstance().init(app, false);
        assertTrue(ChatHelper.initEasemob(app, true));
        final CountDownLatch login = new CountDownLatch(1);
        ChatHelper.loginHuanxin(app, "t10001", "im-10001", new EMCallBack() {
            public void onSuccess() {
                login.countDown();
            }

            public void onError(int code, String message) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(login.await(10, TimeUnit.SECONDS));
        // the login callback runs before the helper loads the conversations and groups
        for (int i = 0; i < 50 && EMGroupManager.getInstance().getAllGroups().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(EMChatManager.getInstance().isConnected());
        assertTrue(PrefsHelper.getBoolean("HUANXIN_LOGIN_SUCCESS", false));
        List<String> groups = new ArrayList<>();
        for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
            groups.add(g.getGroupName());
        }
        assertTrue(groups.contains("大一班老师群"));

        final List<ChatUser> contacts = new ArrayList<>();
        ChatUserCache.getInstance().fetchChatUsers(app, new ChatUserCache.ChatUsersCallback() {
            public void onChatUsersLoaded(List<ChatUser> data) {
                contacts.addAll(data);
            }
        });
        for (int i = 0; i < 100 && contacts.isEmpty(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("李老师", contacts.get(0).getNick());
        assertEquals("李老师", ChatHelper.getUserDb(app).findUserByHuanxinId("t10002").getNick());
    }
}
