package com.ralvodor.module.home;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.TimelineHelperParseBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.util.Callback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The helper card of the home feed: the suggested post of the day comes from the server
 * once, is kept for the day, and is handed to the feed only once a day unless asked again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TimelineHelperTest {

    private final List<TimelineHelperParseBean> shown = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        PrefsHelper.init(app);
        PrefsHelper.putStringSync("openid", "helper-" + System.nanoTime());
        HttpClient.getInstance().init(app, false);
    }

    private Callback<TimelineHelperParseBean> record() {
        return new Callback<TimelineHelperParseBean>() {
            @Override
            public void onResult(TimelineHelperParseBean result) {
                shown.add(result);
            }
        };
    }

    private void waitFor(int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (shown.size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void suggestionIsShownOnceADayUnlessAskedAgain() throws Exception {
        TimelineHelper.getInstance().loadRecommend(record());
        waitFor(1);
        assertEquals(1, shown.size());
        assertEquals(0, shown.get(0).data.helperType);
        assertFalse(shown.get(0).data.content.isEmpty());

        // the same day: the kept suggestion is not shown a second time
        TimelineHelper.getInstance().loadRecommend(record());
        ShadowLooper.idleMainLooper();
        assertEquals(1, shown.size());

        // without the once-a-day limit it is handed over again, from what was kept
        TimelineHelper.getInstance().loadRecommend(record(), false);
        assertEquals(2, shown.size());
        assertTrue(shown.get(1).data.content.equals(shown.get(0).data.content));
    }

    @Test
    public void suggestionWithoutTheDailyLimitIsFetchedWhenNothingIsKept() throws Exception {
        TimelineHelper.getInstance().loadRecommend(record(), false);
        waitFor(1);
        assertEquals(1, shown.size());
        assertFalse(shown.get(0).data.content.isEmpty());
    }
}
