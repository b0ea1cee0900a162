package com.ralvodor.livestream.activity.business.extensionbiz;

import android.app.Application;
import android.os.Looper;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamEndBean;
import com.ralvodor.sharelibrary.bean.live.LiveStreamStatusBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.sharelibrary.livestream.LiveStreamType;
import com.ralvodor.util.GsonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J82: an everyday class programme is created with its push address and orientation, runs until
 * it is closed, and the close answers the end page's stats; a programme needs a title.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveProgrammeApiTest {

    private final LiveProgrammeApi api = new LiveProgrammeApi();

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    private static String await(String[] reply) throws Exception {
        for (int i = 0; i < 200 && reply[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return reply[0];
    }

    private static HttpCallback2 into(final String[] reply) {
        return new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        };
    }

    @Test
    public void aProgrammeRunsUntilClosedAndTheCloseAnswersItsStats() throws Exception {
        String[] reply = new String[1];
        api.addProgramme(0, "3001", "2001", false, "大一班手工课", into(reply));
        LiveStreamCreateBean created = GsonUtil.fromJson(await(reply), LiveStreamCreateBean.class);
        assertEquals("大一班手工课", created.data.name);
        assertTrue(created.data.rtmpPushUrl.startsWith("rtmp://"));
        assertEquals(LiveStreamType.richang, created.data.liveStreamType);
        assertEquals(LiveStreamOrientationType.portrait, created.data.orientationType);

        reply[0] = null;
        api.queryProgramme(created.data.programmeId, into(reply));
        assertFalse(GsonUtil.fromJson(await(reply), LiveStreamStatusBean.class).data.isEnd);

        reply[0] = null;
        api.closeProgramme(created.data.programmeId, false, into(reply));
        LiveStreamEndBean end = GsonUtil.fromJson(await(reply), LiveStreamEndBean.class);
        assertEquals(created.data.programmeId, end.data.programmeId);
        assertEquals(0, end.data.commentCount);

        reply[0] = null;
        api.queryProgramme(created.data.programmeId, into(reply));
        assertTrue(GsonUtil.fromJson(await(reply), LiveStreamStatusBean.class).data.isEnd);
    }

    @Test
    public void aProgrammeWithoutATitleIsRefused() throws Exception {
        String[] reply = new String[1];
        api.addProgramme(0, "3001", "2001", true, " ", into(reply));
        assertNotEquals(0, GsonUtil.fromJson(await(reply), LiveStreamCreateBean.class).errcode);
    }
}
