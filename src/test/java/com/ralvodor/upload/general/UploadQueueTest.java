/*
 * Writes a 5000-byte picture into the app cache and queues it on the upload queue fetched for this
 * test instance. The main looper is then pumped until the callback reports success or an error, or
 * 20 seconds pass. The success bean's uploaded URL is fetched with a separate OkHttpClient and
 * must return the same bytes, and at least one progress callback must have reported a value above
 * zero. The backend server and the HTTP client are both started before the queue is used.
 */
package com.ralvodor.upload.general;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.base.RequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A picked picture goes through the post's upload queue: it is uploaded with progress to the
 * image store (the backend stand-in), and the bean gets the URL that serves it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadQueueTest {

    @Test
    public void aQueuedPictureIsUploadedAndItsUrlServesItBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer.start();
        HttpClient.getInstance().init(app, false);
        byte[] picture = new byte[5000];
        Arrays.fill(picture, (byte) 7);
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        // One-element arrays hold the callback results because the anonymous callback can only
        // capture effectively final locals.
        final UploadBean[] uploaded = new UploadBean[1];
        final String[] error = new String[1];
        final float[] progress = {0};

        // The queue is looked up by the test instance, and the same key releases it at the end.
        DefaultUploadQueue queue = UploadManager2.getInstance().getQueue(this);
        queue.start();
        queue.add(UploadBean.build(file.getPath(), UploadBean.MEDIA_TYPE_PIC), new RequestCallback<UploadBean>() {
            @Override
            public void onSuccess(UploadBean bean) {
                uploaded[0] = bean;
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code + " " + msg;
            }

            @Override
            public void onProgress(float percent) {
                progress[0] = percent;
            }
        });
        long end = System.currentTimeMillis() + 20000;
        // Each pass idles the main looper so work the queue posts there can run; if 20 s pass with
        // neither callback, uploaded stays null and the assertion on it fails.
        while (uploaded[0] == null && error[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        // Checked first so a failed upload reports its code and message instead of failing on a
        // null bean.
        assertEquals(null, error[0]);
        assertTrue(uploaded[0].isUploadedSuccess());
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(uploaded[0].mediaUploadedUrl).build())
                .execute().body().bytes();
        assertArrayEquals(picture, served);
        assertTrue(progress[0] > 0);
        UploadManager2.getInstance().removeQueue(this);
    }
}
