package com.ralvodor.http;

import android.app.Application;

import com.ralvodor.teacher.R;
import com.ralvodor.util.LogManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/**
 * A failed request and a crash are written to the day's error log, the request named by its
 * API path and the crash with the device it happened on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpExecutorTest {

    @Test
    public void requestErrorsAndCrashesGoToTheDaysLog() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LogManager.getInstance().init(app);
        HttpExecutor.setAppContext(app);

        HttpExecutor.logErrorDetail(1004, "{\"errcode\":1004}", "token invalid", R.string.teacher_userupdate, "nick=王老师");
        HttpExecutor.uploadCrashLog(new IllegalStateException("publish crashed"));

        File log = LogManager.getInstance().getLogFile(0);
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("/teacher_userupdate"));
        assertTrue(text, text.contains("token invalid"));
        assertTrue(text, text.contains("publish crashed"));
        assertTrue(text, text.contains("DeviceInfo{"));
    }
}
