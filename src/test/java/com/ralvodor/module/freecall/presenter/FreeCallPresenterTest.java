package com.ralvodor.module.freecall.presenter;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.bean.FreeCallHistoryBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.freecall.view.FreeCallHistoryView;
import com.ralvodor.module.freecall.view.FreeCallView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J77 through the call and history presenters and their requests to the backend: a call is
 * placed and hung up, its minutes are counted, it shows in the history and can be deleted; the
 * server's out-of-minutes and failed-call codes reach the screen as their own states.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreeCallPresenterTest {

    /** What the call screen was told, in order. */
    static class CallScreen implements FreeCallView {
        final List<String> said = new ArrayList<>();

        public void onNeedUpdate(String tips) { said.add("update " + tips); }
        public void onOutOfFreeCall(String tips) { said.add("out " + tips); }
        public void onFreeCallFail() { said.add("fail"); }
        public void onRequestFreeCallSucess(String sid) { said.add("calling " + sid); }
        public void onCancelFreeCallFail() { said.add("hangup failed"); }
        public void onCancelFreeCallSucess() { said.add("hung up"); }
        public void showToast(String s) { said.add("toast " + s); }
        public void setCancelButtonCliable(boolean b) { }
        public void showToast(int resId) { said.add("toast " + resId); }
        public void showErrorMessage(String tips) { said.add("error " + tips); }
        public void showLoadingView() { }
        public void stopLoadingView() { }
        public void setReTryView() { }
    }

    static class HistoryScreen implements FreeCallHistoryView {
        FreeCallHistoryBean shown;
        boolean deleted;

        public void setHistoryListData(FreeCallHistoryBean bean) { shown = bean; }
        public void showToast(String msg) { }
        public void showToast(int resId) { }
        public void onDeleteItemSucess() { deleted = true; }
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

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void callIsCountedKeptInTheHistoryAndDeleted() throws Exception {
        final CallScreen screen = new CallScreen();
        FreeCallPresenter calls = new FreeCallPresenter();
        calls.attachView(screen);
        calls.requestCall(5001, "13900000001", "小明妈妈");
        await(() -> !screen.said.isEmpty());
        String sid = DiscoverRoutes.activeCalls.keySet().iterator().next();
        assertEquals("calling " + sid, screen.said.get(0));

        calls.hangUp(sid);
        await(() -> screen.said.contains("hung up"));
        assertEquals(Integer.valueOf(99), DiscoverRoutes.minutes.get("10001"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final HistoryScreen history = new HistoryScreen();
        FreeCallHistoryPresenter records = new FreeCallHistoryPresenter();
        records.attachView(history);
        records.queryHistory(activity, 0, 10, false);
        await(() -> history.shown != null);
        assertEquals(1, history.shown.total);
        assertEquals("小明妈妈", history.shown.records.get(0).name);

        records.deleteRecord(activity, "13900000001");
        await(() -> history.deleted);
        assertTrue(DiscoverRoutes.calls.isEmpty());
    }

    @Test
    public void serverCodesBecomeTheirOwnScreenStates() throws Exception {
        final CallScreen screen = new CallScreen();
        FreeCallPresenter calls = new FreeCallPresenter();
        calls.attachView(screen);

        calls.requestCall(-1, "12345", "不是手机号");
        await(() -> screen.said.contains("fail"));

        DiscoverRoutes.minutes.put("10001", 0);
        calls.requestCall(-1, "13800000002", "张老师");
        await(() -> screen.said.size() == 2);
        assertEquals("out 本月免费通话时长已用完", screen.said.get(1));
        assertTrue(DiscoverRoutes.activeCalls.isEmpty());
    }
}
