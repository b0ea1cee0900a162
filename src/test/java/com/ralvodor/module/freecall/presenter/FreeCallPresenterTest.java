/*
 * Attaches a recording view to FreeCallPresenter and sends call requests to the in-process
 * backend. Each outcome the server returns should arrive at the view through its own callback. A
 * number the server rejects gives onFreeCallFail. After member 10001's minutes are set to 0, a
 * call gives onOutOfFreeCall with the server's tip, and no active call is created. setUp resets
 * DiscoverRoutes, so the minute count and the call table start from their defaults.
 */
package com.ralvodor.module.freecall.presenter;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.freecall.view.FreeCallView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The call presenter and its requests to the backend: the server's out-of-minutes and
 * failed-call codes reach the screen as their own states (a call placed, listed and deleted runs
 * from the screens: FreeCallCenterActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeCallPresenterTest {

    /** What the call screen was told, in order. */
    static class CallScreen implements FreeCallView {
        /**
         * Callback names with their arguments, in arrival order, so both order and content can be
         * asserted.
         */
        final List<String> said = new ArrayList<>();

        public void onNeedUpdate(String tips) { said.add("update " + tips); }
        public void onOutOfFreeCall(String tips) { said.add("out " + tips); }
        public void onFreeCallFail() { said.add("fail"); }
        public void onRequestFreeCallSucess(String sid) { said.add("calling " + sid); }
        public void onCancelFreeCallFail() { said.add("hangup failed"); }
        public void onCancelFreeCallSucess() { said.add("hung up"); }
        public void showToast(String s) { said.add("toast " + s); }
        /**
         * Button, loading and retry callbacks record nothing because they say nothing about the
         * server's answer.
         */
        public void setCancelButtonCliable(boolean b) { }
        public void showToast(int resId) { said.add("toast " + resId); }
        public void showErrorMessage(String tips) { said.add("error " + tips); }
        public void showLoadingView() { }
        public void stopLoadingView() { }
        public void setReTryView() { }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        DiscoverRoutes.reset();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Fails with "timed out" after 30 seconds instead of hanging the test.
     */
    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void serverCodesBecomeTheirOwnScreenStates() throws Exception {
        final CallScreen screen = new CallScreen();
        FreeCallPresenter calls = new FreeCallPresenter();
        calls.attachView(screen);

        // "12345" is not a mobile number, so the backend answers with its failed-call code.
        calls.requestCall(-1, "12345", "不是手机号");
        await(() -> screen.said.contains("fail"));

        // Zero minutes left for member 10001 makes the next request hit the out-of-minutes code.
        DiscoverRoutes.minutes.put("10001", 0);
        calls.requestCall(-1, "13800000002", "张老师");
        // Entry 0 is the earlier "fail", so a size of 2 means the second request has answered.
        await(() -> screen.said.size() == 2);
        assertEquals("out 本月免费通话时长已用完", screen.said.get(1));
        // Running out of minutes must not leave a call open at the backend.
        assertTrue(DiscoverRoutes.activeCalls.isEmpty());
    }
}
