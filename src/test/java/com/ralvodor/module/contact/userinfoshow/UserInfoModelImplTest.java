/*
 * Drives the user-info model against the in-process backend and parses each JSON reply into
 * UserInfoParseBean. profile() issues a fetch whose callback comes from into(), then await() polls
 * until that callback has filled the reply slot. The relation field reads 0 before addFriend and 1
 * on a later fetch, so the added contact is held by the server between requests. Member 5002 is a
 * parent, 10001 a teacher, and 424242 an unknown member refused with errcode 5125 in the reply
 * body.
 */
package com.ralvodor.module.contact.userinfoshow;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.bean.UserInfoParseBean;
import com.ralvodor.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A person's profile (a teacher's posts, a parent's babies and their classes), and adding
 * the person as a contact; an unknown person is refused with 5125.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserInfoModelImplTest {

    /**
     * JUnit creates a new test instance for each test method, so each test gets its own model.
     */
    private final UserInfoModelImpl model = new UserInfoModelImpl();

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Waits at most 200 rounds of 20 ms, about 4 seconds, idling the main looper so callbacks
     * posted there can run. It returns null when no reply arrived in time.
     */
    private static String await(String[] reply) throws Exception {
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    /**
     * Only onSuccess is overridden, so a reply that never reaches onSuccess leaves the slot null
     * and await runs out its time.
     */
    private static HttpCallback2 into(final String[] reply) {
        return new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        };
    }

    private UserInfoParseBean profile(long memberId) throws Exception {
        String[] reply = new String[1];
        model.fetchUserInfo(memberId, into(reply));
        return GsonUtil.fromJson(await(reply), UserInfoParseBean.class);
    }

    @Test
    public void aParentsProfileShowsTheirBabyAndBecomesAContact() throws Exception {
        UserInfoParseBean parent = profile(5002);
        assertEquals("小红爸爸", parent.info.name);
        assertEquals("小红", parent.babys.get(0).name);
        assertEquals("大一班", parent.babys.get(0).kindergartens.get(0).classes.get(0).classname);
        // Relation 0 means the parent is not yet a contact. The second profile fetch below expects
        // 1.
        assertEquals(0, parent.info.relation);

        String[] reply = new String[1];
        model.addFriend("5002", into(reply));
        // The add must finish before the refetch; otherwise the second fetch could reach the
        // backend before the add does.
        await(reply);
        assertEquals(1, profile(5002).info.relation);
    }

    @Test
    public void aTeachersProfileShowsTheirPostAndAnUnknownPersonIsRefused() throws Exception {
        UserInfoParseBean teacher = profile(10001);
        assertEquals("王老师", teacher.info.name);
        assertEquals("园长", teacher.kindergartens.get(0).identity);
        // The refusal comes back as a parsed bean carrying errcode, not as a missing reply.
        assertEquals(5125, profile(424242).errcode);
    }
}
