/*
 * Runs MonitorCenterPresenterImpl.loadData against the local BackendServer and records each view
 * callback in the fields of Screen. waitWhileLoading polls while the loading flag is set and idles
 * the main looper between sleeps. It returns at once if loading was never switched on, so the
 * results are read only if showLoadingView was called before loadData returned. Kindergarten 2001
 * must give its name, counts of 2 today and 3 in all, and two groups in order. Kindergarten 999
 * must give a retry and leave the total unset.
 */
package com.ralvodor.module.messagemonitor.monitorcenter;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.bean.messagemonitor.MonitorCenterBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The monitor centre of the seed kindergarten counts the flagged group-chat messages of
 * today and in all, and lists the groups they were sent in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonitorCenterPresenterTest {

    static class Screen implements MonitorCenterContract.View2 {
        String kindergarten, error;
        /**
         * Both counts start at -1 so that a count never delivered differs from a delivered zero.
         */
        int today = -1, total = -1;
        boolean retry, empty, loading;
        List<MonitorCenterBean.GroupsBean> groups = new ArrayList<>();

        public void showLoadingView() { loading = true; }
        public void stopLoadingView() { loading = false; }
        public void showRetryView() { retry = true; }
        public void showErrorView(String errorMsg) { error = errorMsg; }
        public void showEmptyView() { empty = true; }
        public void setDailySensitiveWord(int todayNumber) { today = todayNumber; }
        public void setTotalSensitiveWord(int totalNumber) { total = totalNumber; }
        public void setHelpLink(String helpLink) { }
        public void setKindergartenName(String kindergartenName) { kindergarten = kindergartenName; }
        /**
         * Keeps the presenter's list itself, not a copy.
         */
        public void showGroupChatList(List<MonitorCenterBean.GroupsBean> list) { groups = list; }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    private static void waitWhileLoading(Screen screen) throws Exception {
        // Stops once stopLoadingView clears the flag, or after 200 polls of 20 ms each.
        for (int i = 0; i < 200 && (screen.loading); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void countsTodaysAndAllFlaggedMessagesAndListsTheirGroups() throws Exception {
        Screen screen = new Screen();
        new MonitorCenterPresenterImpl(screen).loadData(2001);
        waitWhileLoading(screen);

        assertEquals("阳光幼儿园", screen.kindergarten);
        assertEquals(2, screen.today);
        assertEquals(3, screen.total);
        assertEquals(2, screen.groups.size());
        assertEquals("大一班家长群", screen.groups.get(0).groupName);
        assertEquals("阳光幼儿园全体家长群", screen.groups.get(1).groupName);
    }

    @Test
    public void anUnknownKindergartenOffersARetry() throws Exception {
        Screen screen = new Screen();
        new MonitorCenterPresenterImpl(screen).loadData(999);
        waitWhileLoading(screen);

        assertTrue(screen.retry);
        // A total still at -1 shows that no count was delivered for the unknown id.
        assertEquals(-1, screen.total);
    }
}
