/*
 * Calls ContactsRepository's fetchTeachers and fetchParents against BackendServer, signed in as
 * teacher 10001. The Book callback records either the user list or an error code, and await polls
 * the main looper until one of the two is set.
 */
package com.ralvodor.module.contact.contacts;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.base.RequestCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class address book holds the class's teachers and its babies' parents, kept in the
 * signed-in teacher's chat users.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsRepositoryTest {

    @Before
    public void setUp() {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        HttpClient.getInstance().init(app, false);
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "10001");
        PrefsHelper.putStringSync("accesstoken", "token-10001");
    }

    /**
     * Only one of users and error is expected to be set for each fetch; the other stays at its
     * default.
     */
    static class Book implements RequestCallback<List<ChatUser>> {
        List<ChatUser> users;
        int error;

        public void onSuccess(List<ChatUser> list) { users = list; }
        /**
         * A code of 0 is stored as -1, so any error makes error non-zero and ends await's loop.
         */
        public void onError(int code, String message) { error = code == 0 ? -1 : code; }
        public void onProgress(float progress) { }
    }

    private static Book await(Book book) throws Exception {
        // Waits at most 200 rounds of 20 ms, about four seconds, idling the main looper each round
        // so callbacks posted to it run. On a timeout the Book comes back unchanged.
        for (int i = 0; i < 200 && book.users == null && book.error == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return book;
    }

    private static List<String> nicks(List<ChatUser> users) {
        List<String> out = new ArrayList<>();
        for (ChatUser u : users) {
            out.add(u.getNick());
        }
        return out;
    }

    @Test
    public void teachersAndParentsOfAClass() throws Exception {
        ContactsRepository repository = new ContactsRepository();
        Book teachers = new Book();
        repository.fetchTeachers(RuntimeEnvironment.getApplication(), "2001", "3001", teachers);
        List<String> teacherNicks = nicks(await(teachers).users);
        assertTrue(teacherNicks.toString(), teacherNicks.contains("王老师"));
        assertTrue(teacherNicks.toString(), teacherNicks.contains("李老师"));

        Book parents = new Book();
        repository.fetchParents(RuntimeEnvironment.getApplication(), "2001", "3002", parents);
        // Class 3002 has exactly one parent, so the whole list is compared, not just whether it
        // contains the name.
        assertEquals("[小刚妈妈]", nicks(await(parents).users).toString());
    }

    @Test
    public void anUnknownClassIsAnError() throws Exception {
        Book book = new Book();
        // Class 9999 is not in kindergarten 2001, so the fetch must end in onError.
        new ContactsRepository().fetchParents(RuntimeEnvironment.getApplication(), "2001", "9999", book);
        assertTrue(await(book).error != 0);
    }
}
