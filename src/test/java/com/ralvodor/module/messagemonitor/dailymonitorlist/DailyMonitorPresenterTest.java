/*
 * Runs DailyMonitorPresenterImpl against the local BackendServer. Its intent extras name
 * kindergarten 2001, group "group-3001" and a today flag. Screen keeps only what reaches showList;
 * every other view callback does nothing, so a failed load leaves items null and the assertions
 * fail on it. flags polls up to 200 times, 20 ms apart, and idles the main looper on each pass so
 * that queued callbacks run.
 */
package com.ralvodor.module.messagemonitor.dailymonitorlist;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.bean.messagemonitor.DailyMessageMonitorBean;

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

/** One group's flagged messages, today's and all of them, with the words that flagged them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DailyMonitorPresenterTest {

    static class Screen implements DailyMonitorContract.DailyMonitorView {
        List<DailyMessageMonitorBean.ItemsBean> items;
        boolean reachEnd;

        /**
         * Copies the list so that later changes to the presenter's list cannot alter what the test
         * checks.
         */
        public void showList(List<DailyMessageMonitorBean.ItemsBean> list, boolean end) { items = new ArrayList<>(list); reachEnd = end; }
        public void showLoadingView() { }
        public void stopLoadingView() { }
        public void showRetryView() { }
        public void showErrorView(String error) { }
        public void showEmptyView() { }
        public void setTitle(String title) { }
    }

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    private static Screen flags(int today) throws Exception {
        Screen screen = new Screen();
        Intent intent = new Intent().putExtra("INTENT_KINDERGARDEN_ID", 2001)
                .putExtra("INTENT_CHATTING_GROUP_ID", "group-3001").putExtra("INTENT_MONITOR_ISTODAY", today);
        new DailyMonitorPresenterImpl(RuntimeEnvironment.getApplication(), screen, intent).start();
        // That is at most about 4 seconds in all, and the loop stops as soon as showList has run.
        for (int i = 0; i < 200 && screen.items == null; i++) {
            Thread.sleep(20);
            // Runs the tasks queued on the main looper, so a callback delivered there can reach
            // the screen.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return screen;
    }

    @Test
    public void todaysFlagsOfAGroupAndAllOfThem() throws Exception {
        // Flag 1 asks for today's flags, giving one message with the keyword list "[不干净]". Flag 0
        // below asks for all of them and gives two messages.
        Screen today = flags(1);
        assertEquals(1, today.items.size());
        assertEquals("小明妈妈", today.items.get(0).senderName);
        assertEquals("[不干净]", today.items.get(0).keywordItems.toString());
        assertTrue(today.reachEnd);

        Screen all = flags(0);
        assertEquals(2, all.items.size());
        assertEquals("学费又要涨了？", all.items.get(1).content);
    }
}
