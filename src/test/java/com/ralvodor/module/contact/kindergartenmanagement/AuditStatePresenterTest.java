/*
 * Checks that the presenter's visibility callback follows the message-audit switch of kindergarten
 * 2001, against the in-process backend. The callback reports true, reports false once the monitor
 * setting model closes the audit, and reports true again after reopening. Every request is
 * asynchronous, so the helpers poll the main looper until a callback has written its result. setUp
 * must run first so the backend and HTTP client exist. The finally block reopens the audit, so
 * later tests still see it open even when the closed-state assertion fails.
 */
package com.ralvodor.module.contact.kindergartenmanagement;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.messagemonitor.monitorsetting.MonitorSettingModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The admin hub shows the message-monitor centre row only while the kindergarten's message
 * audit is open, as the monitor settings leave it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuditStatePresenterTest {

    /**
     * Last value handed to the view callback; null means the presenter has not answered yet.
     */
    private Boolean visible;

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Polls at most 200 times, sleeping 20 ms and draining the main looper each time, so it waits
     * about 4 seconds. On timeout it returns quietly and leaves the caller's assertion to fail.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Boolean centreRowVisible() throws Exception {
        // Cleared first so that an answer left over from an earlier call cannot end the wait.
        visible = null;
        new AuditStatePresenterImpl(v -> visible = v).loadAuditState(2001);
        idleUntil(() -> visible != null);
        return visible;
    }

    private static void setAudit(boolean open) throws Exception {
        // A one-element array lets the anonymous callback record completion, since it cannot
        // assign a captured local.
        final boolean[] done = new boolean[1];
        new MonitorSettingModel().updateAuditState(2001, open, new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                done[0] = true;
            }
        });
        idleUntil(() -> done[0]);
    }

    @Test
    public void centreRowFollowsTheAuditSwitch() throws Exception {
        assertEquals(Boolean.TRUE, centreRowVisible());
        setAudit(false);
        try {
            assertEquals(Boolean.FALSE, centreRowVisible());
        } finally {
            setAudit(true);
        }
        assertEquals(Boolean.TRUE, centreRowVisible());
    }
}
