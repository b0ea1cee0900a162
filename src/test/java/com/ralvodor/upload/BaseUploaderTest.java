package com.ralvodor.upload;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.CoreRoutes;
import com.ralvodor.http.HttpClient;

import org.json.JSONObject;
import org.junit.Before;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * J10: a picked picture is uploaded with progress; the image store (the backend stand-in) keeps
 * it, and the post gets the URL that serves it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseUploaderTest {

    @Before
    public void setUp() {
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
        BaseUploader.getInstance().clearCancel();
    }

    @Test
    public void aPictureIsStoredAndItsUrlServesItBack() throws Exception {
        byte[] picture = new byte[5000];
        Arrays.fill(picture, (byte) 7);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(picture);
        }
        final String[] result = new String[1];
        final UpyunException[] error = new UpyunException[1];
        final float[] progress = {0};

        BaseUploader.getInstance().uploadPic("openid-10001", file.getPath(), System.currentTimeMillis() / 1000 + 600,
                new UploadUtils.DelegatingCallback() {
                    @Override
                    public void onProgress(float percent) {
                        progress[0] = percent;
                    }

                    @Override
                    public void onSuccess(String json) {
                        result[0] = json;
                    }

                    @Override
                    public void onError(UpyunException e) {
                        error[0] = e;
                    }
                }, true);
        long end = System.currentTimeMillis() + 20000;
        while (result[0] == null && error[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }

        assertNull(error[0]);
        assertNotNull(result[0]);
        JSONObject reply = new JSONObject(result[0]);
        assertTrue(reply.getString("key").startsWith("image/openid-10001/"));
        assertArrayEquals(picture, CoreRoutes.files.get(reply.getString("key")));
        String url = reply.getString("imageurl");
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().bytes();
        assertArrayEquals(picture, served);
        assertTrue(progress[0] > 0);
    }
}
