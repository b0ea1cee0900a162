/*
 * Drives the monitor-setting presenter against the local backend through a hand-written view that
 * records the last state, error message and network failure it receives. Each step makes a fresh
 * presenter and view, starts one request for kindergarten 2001 or 999, and then polls until one of
 * the three recorded fields is set. After each switch, the state is read back through a separate
 * presenter, so the check covers what the server kept and not only what one view was told. The
 * backend and the HTTP client are set up before every test, ahead of any presenter call.
 */
package com.ralvodor.module.messagemonitor.monitorsetting;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.view.dialog.DialogBtnClickListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Switching message monitoring off and on is kept by the server and read back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorSettingPresenterTest {

    /**
     * Stands in for the screen. `on` and `error` stay null, and `networkError` stays false, until
     * the presenter reports something, which is how waitForAnswer tells an answer from no answer
     * yet.
     */
    static class Screen implements MonitorSettingContract.View2 {
        Boolean on;
        String error;
        boolean networkError;

        public void showLoadingView() { }
        public void stopLoadingView() { }
        public void showRetryView() { }
        public void showErrorView(String errorMsg) { error = errorMsg; }
        public void showEmptyView() { }
        public void showPopDialog(String title, String message, DialogBtnClickListener onClickBtn) { }
        public void setMonitorStateModel(boolean b) { on = b; }
        public void setKeywordSettigVisibility(boolean visibility) { }
        public void onNetworkError() { networkError = true; }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Polls up to 200 times at 20 ms each, about 4 s in all, and stops as soon as any one answer
     * field is set. Idling the main looper on each round lets callbacks posted there run. On
     * timeout the screen comes back with its fields still empty, so callers must assert on them.
     */
    private static Screen waitForAnswer(Screen screen) throws Exception {
        for (int i = 0; i < 200 && screen.on == null && screen.error == null && !screen.networkError; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    private static Boolean stateOnServer() throws Exception {
        Screen screen = new Screen();
        // A new Screen for every read keeps an answer from an earlier call from ending the wait at
        // once.
        new MonitorSettingPresenter(screen).loadMonitorState(2001);
        return waitForAnswer(screen).on;
    }

    @Test
    public void monitoringSwitchedOffStaysOffUntilSwitchedOn() throws Exception {
        // The seeded state for kindergarten 2001 starts switched on.
        assertEquals(Boolean.TRUE, stateOnServer());

        Screen off = new Screen();
        new MonitorSettingPresenter(off).setMonitorState(2001, false);
        assertEquals(Boolean.FALSE, waitForAnswer(off).on);
        assertEquals(Boolean.FALSE, stateOnServer());

        Screen on = new Screen();
        new MonitorSettingPresenter(on).setMonitorState(2001, true);
        assertEquals(Boolean.TRUE, waitForAnswer(on).on);
        assertEquals(Boolean.TRUE, stateOnServer());
    }

    @Test
    public void anUnknownKindergartenShowsTheServersMessageAndTheSwitchOff() throws Exception {
        Screen screen = new Screen();
        new MonitorSettingPresenter(screen).loadMonitorState(999);
        waitForAnswer(screen);
        // For an unknown kindergarten the presenter fills both fields: the switch is set off and
        // the server's message is passed through as the error.
        assertEquals(Boolean.FALSE, screen.on);
        assertEquals("幼儿园不存在", screen.error);
    }
}
