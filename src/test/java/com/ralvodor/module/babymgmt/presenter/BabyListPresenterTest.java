/*
 * Checks that BabyListPresenter loads class 3001's roster from the locally started backend: two
 * babies in order, with the first one's parent count. It also checks that BabyInfoApi's parents
 * request for that first baby returns one parent with a name and mobile, and that an unknown class
 * ends in showFailed. The Roster view only records what the presenter hands it, and each request
 * is polled while the main looper is idled.
 */
package com.ralvodor.module.babymgmt.presenter;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.BabyBean;
import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.babymgmt.api.BabyInfoApi;
import com.ralvodor.module.babymgmt.contract.BabyContract;
import com.ralvodor.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A class roster lists the class's babies with their parent counts, and a baby's parents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabyListPresenterTest {

    static class Roster implements BabyContract.BabyView {
        BabyBean shown;
        boolean failed;

        public void showList(BabyBean bean) { shown = bean; }
        public void showFailed() { failed = true; }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Starts the load with the fixed "2001" argument and returns the roster once a result has
     * arrived or about 4 s have passed (200 rounds of 20 ms).
     */
    private static Roster load(String classId) throws Exception {
        Roster roster = new Roster();
        new BabyListPresenter(roster).loadBabies(classId, "2001");
        // Idling the main looper each round runs any callbacks posted to it. On a timeout shown
        // stays null, so the assertions in the first test throw rather than pass.
        for (int i = 0; i < 200 && roster.shown == null && !roster.failed; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return roster;
    }

    @Test
    public void rosterListsTheClassBabiesAndABabysParents() throws Exception {
        Roster roster = load("3001");
        assertEquals(2, roster.shown.info.size());
        assertEquals("小明", roster.shown.info.get(0).nick);
        assertEquals("小红", roster.shown.info.get(1).nick);
        assertEquals(1, roster.shown.info.get(0).pcount);

        // A one-element array lets the anonymous callback hand the parsed bean back to the test
        // thread.
        final BabyParentBean[] parents = new BabyParentBean[1];
        new BabyInfoApi().requestParents(false, "3001", "2001", roster.shown.info.get(0).babyid, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                parents[0] = GsonUtil.fromJson(result, BabyParentBean.class);
            }
        });
        for (int i = 0; i < 200 && parents[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, parents[0].info.size());
        assertEquals("小明妈妈", parents[0].info.get(0).name);
        assertEquals("13900000001", parents[0].info.get(0).mobile);
    }

    @Test
    public void anUnknownClassFails() throws Exception {
        assertTrue(load("9999").failed);
    }
}
