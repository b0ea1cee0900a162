/*
 * Starts the local backend, initialises the HTTP client and preferences, and stores openid 10001.
 * The single test then asks the loader for the same IM id twice, first with fetching off and then
 * on, and finally opens ChatUserTable directly to check the stored row.
 */
package com.ralvodor.helper;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.chat.store.ChatUserTable;
import com.ralvodor.http.HttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Contact cache: a chat partner unknown on the device is fetched by IM id once and kept in
 * the user table, which later lookups read without asking the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatUserLoaderTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        HttpClient.getInstance().init(app, false);
        PrefsHelper.init(app);
        // The test opens ChatUserTable under this same id, so the two values must change together
        // or the table read below would miss the row.
        PrefsHelper.putStringSync("openid", "10001");
    }

    @Test
    public void anUnknownPartnerIsFetchedOnceAndKept() {
        // With the last argument false the loader returns null for an id it has not stored, which
        // also shows the table held nothing for t10003 before the fetch.
        assertNull("not on the device and not asked for", ChatUserLoader.getInstance().fetchChatUser(app, "t10003", false));

        ChatUser fetched = ChatUserLoader.getInstance().fetchChatUser(app, "t10003", true);
        assertEquals("张老师", fetched.getNick());

        ChatUser cached = new ChatUserTable(app, "10001").findUserByHuanxinId("t10003");
        assertEquals("张老师", cached.getNick());
        assertEquals("10003", cached.getMemberid());
    }
}
