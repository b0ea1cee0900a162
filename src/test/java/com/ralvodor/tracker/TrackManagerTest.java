/*
 * Runs the tracker against the local BackendServer and polls what it uploaded. The test clears the
 * records the server keeps, enables the tracker, initialises it, logs one event and resumes a
 * session. It then scans the received records for up to 20 s until one holds that event, and
 * finally checks that the record's common block carries the expected app key.
 */
package com.ralvodor.tracker;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.CoreRoutes;
import com.ralvodor.tracker.manager.TrackManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The tracker records app use and events in its database, then gzips, encrypts and signs the
 * batch and uploads it; the analytics server (the backend stand-in) checks the signature and
 * reads the events back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackManagerTest {

    @Test
    public void eventsAreRecordedThenUploadedSigned() throws Exception {
        BackendServer.start();
        // Otherwise uploads from earlier tests could match the event and pass without this run's
        // data.
        CoreRoutes.trackRecords.clear();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        // The static switch is set before init, so the instance starts enabled.
        TrackManager.enabled = true;

        TrackManager.getInstance().init(app);
        TrackManager.getInstance().logEvent("CLK_PUBLISH_PHOTO");
        // Called after logEvent, so the event is already recorded when the session resumes.
        TrackManager.getInstance().resumeSession();

        JSONObject withEvent = null;
        // The deadline is 20 000 ms from now; with 50 ms sleeps that allows roughly 400 scans.
        long end = System.currentTimeMillis() + 20000;
        while (withEvent == null && System.currentTimeMillis() < end) {
            for (JSONObject record : CoreRoutes.trackRecords) {
                JSONArray events = record.optJSONArray("events");
                // A record may lack events; optJSONArray then returns null and the inner loop does
                // not run.
                for (int i = 0; events != null && i < events.length(); i++) {
                    if ("CLK_PUBLISH_PHOTO".equals(events.getJSONObject(i).optString("event_id"))) {
                        withEvent = record;
                    }
                }
            }
            // The sleep gives the upload thread time between scans; the loop ends early once a
            // matching record is found.
            Thread.sleep(50);
        }

        assertTrue("the event reached the analytics server", withEvent != null);
        assertEquals("local-umeng-appkey", withEvent.getJSONObject("common").getString("app_key"));
    }
}
