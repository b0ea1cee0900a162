package com.ralvodor.livestream;

import android.app.Application;
import android.content.Intent;

import com.ralvodor.livestream.activity.business.LiveStreamingGeneralActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Going live: the encode type the server last sent (1 hardware, 2 software) picks the encoder
 * the live screen is started with.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamLauncherTest {

    @Test
    public void aStoredSoftwareEncodeTypeStartsTheLiveScreenWithSoftwareEncoding() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        LiveStreamLauncher.setEncodeCodeType(2);
        LiveStreamLauncher.startLive(app, LiveStreamingGeneralActivity.class, "1", "幼儿园", "2001", -1, "手工课", null);
        Intent live = shadowOf(app).getNextStartedActivity();
        // the extra is true for software encoding
        assertTrue(live.getBooleanExtra("LIVE_STREAM_ENCODE_CODE_TYPE", false));
    }
}
