/*
 * Runs HttpClient against the local BackendServer. setUp starts the server, initialises the client
 * and adds openid as a common param. Each test registers handlers with server.route and sends
 * through send or sendTo, which pass a callback that fills a Reply. await then pumps the main
 * looper until that Reply holds a result or an error. Other tests cover the response listener, a
 * request that skips the HTTP DNS lookup, a connection failure, and a release download reported
 * through DownloadCallback.
 */
package com.ralvodor.http;

import android.app.Application;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.teacher.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The request pipeline every screen rests on: an API key names the path on the server of the
 * manifest's SERVER_API3 (the backend stand-in), the common params go along, and the reply comes
 * back to the callback on the main thread with the key as task; refusals and missing paths too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientTest {

    /**
     * Handle returned by BackendServer.start, used to add route handlers in each test.
     */
    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
        // Added once here and expected in every request; the first test checks that the server
        // received it as openid.
        HttpClient.getInstance().addParam("openid", "10001");
    }

    @Test
    public void requestReachesTheBackendAndAnswersOnSuccess() throws Exception {
        // The handler echoes both the request's own param and the common one, so the reply proves
        // that each was sent.
        server.route("/teacher_member_unread", request -> new JSONObject()
                .put("who", request.param("who")).put("openid", request.param("openid")));
        RequestParams params = new RequestParams();
        params.addParam("who", "王老师");

        Reply reply = send(R.string.teacher_member_unread, params);

        assertEquals(R.string.teacher_member_unread, reply.task);
        JSONObject json = new JSONObject(reply.result);
        // The handler returns only the inner object, so the errcode of 0 and the data wrapper
        // around it are added by the server.
        assertEquals(0, json.getInt("errcode"));
        assertEquals("王老师", json.getJSONObject("data").getString("who"));
        assertEquals("10001", json.getJSONObject("data").getString("openid"));
    }

    @Test
    public void refusalsAndUnknownPathsComeBackWithTheirErrcode() throws Exception {
        server.route("/teacher_userupdate", request -> {
            // Throwing Failure makes the server answer with errcode 1004. The reply still arrives
            // as JSON text in result, through onSuccess, not as an error.
            throw new BackendServer.Failure(1004, "token invalid");
        });
        final String[] seen = new String[1];
        HttpClient.getInstance().setResponseListener((request, json) -> seen[0] = json);

        Reply refused = send(R.string.teacher_userupdate, new RequestParams());
        assertEquals(1004, new JSONObject(refused.result).getInt("errcode"));
        assertNotNull("the response listener sees replies with an errcode", seen[0]);

        Reply missing = sendTo(HttpClient.getInstance().getServerUrl("SERVER_API3") + "no_such_path");
        assertEquals(404, new JSONObject(missing.result).getInt("errcode"));
        // HttpClient is a shared singleton, so the listener is cleared to keep it out of later
        // tests.
        HttpClient.getInstance().setResponseListener(null);
    }

    @Test
    public void aRequestThatDisallowsHttpDnsIsNotResolvedThroughIt() throws Exception {
        final java.util.List<String> looked = new java.util.ArrayList<>();
        server.route("/d", request -> {
            // Records the dn param of each lookup that reaches /d; an empty list afterwards shows
            // that no lookup was made.
            looked.add(request.param("dn", ""));
            return new BackendServer.Raw("text/plain", "127.0.0.1,60".getBytes("UTF-8"));
        });
        server.route("/teacher_member_unread", request -> new JSONObject());
        RequestParams params = new RequestParams();
        // Turns off the HTTP DNS route for this request only. The URL below is given in full
        // rather than by API key.
        params.setAllowDnspod(false);
        Reply reply = new Reply();

        HttpClient.getInstance().request("http://localhost:" + BackendServer.PORT + "/teacher_member_unread", params, callback(reply));

        assertEquals(0, new JSONObject(await(reply).result).getInt("errcode"));
        assertTrue("looked up: " + looked, looked.isEmpty());
    }

    @Test
    public void aConnectionFailureReachesOnFailure() throws Exception {
        // Nothing is expected to listen on port 9 of the loopback address, so the connection fails
        // and onFailure fills reply.error.
        Reply reply = sendTo("http://127.0.0.1:9/nothing_listens_here");
        assertTrue(reply.error != null);
    }

    @Test
    public void anUpdateIsOfferedAndItsApkDownloadsWithProgress() throws Exception {
        byte[] apk = new byte[200000];
        java.util.Arrays.fill(apk, (byte) 3);
        // Publishes release 134 with a 200000-byte body filled with 3s. Asking with versionCode
        // 133, one lower, makes the update reply name 4.22.0 and a download url.
        com.ralvodor.backend.CoreRoutes.publishRelease(134, "4.22.0", "修复了一些问题", apk);
        RequestParams params = new RequestParams(false);
        params.addParam("versionCode", "133");

        JSONObject offer = new JSONObject(send(R.string.teacher_update, params).result);
        assertEquals("4.22.0", offer.getString("latest"));

        java.io.File target = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "beiliaoteacher4.22.0.apk");
        final String[] done = new String[1];
        final float[] progress = {0};
        HttpClient.getInstance().download(offer.getString("url"), target, new DownloadCallback() {
            @Override
            public void onDownloadProgress(int task, float p, long length) {
                progress[0] = p;
            }

            @Override
            public void onSuccess(int task, String result) {
                done[0] = result;
            }

            @Override
            public void onFailure(int task, Throwable error) {
                done[0] = "failed: " + error;
            }
        });
        // The download has its own callback, so the wait loop of await is repeated here, with done
        // as the signal and at most 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(target.getPath(), done[0]);
        org.junit.Assert.assertArrayEquals(apk, java.nio.file.Files.readAllBytes(target.toPath()));
        // The last progress value must be 100, so progress is reported in percent, not as a
        // fraction from 0 to 1.
        assertEquals(100f, progress[0], 0.01f);
        // Resets the release code on the shared CoreRoutes to 0 so the release published here does
        // not carry into later tests.
        com.ralvodor.backend.CoreRoutes.releaseCode = 0;
    }

    static class Reply {
        /**
         * -1 means no callback has run yet; either callback overwrites it with the task it was
         * given.
         */
        int task = -1;
        String result;
        Throwable error;
    }

    static Reply send(int apiKey, RequestParams params) throws Exception {
        Reply reply = new Reply();
        HttpClient.getInstance().request(apiKey, params, callback(reply));
        return await(reply);
    }

    static Reply sendTo(String url) throws Exception {
        Reply reply = new Reply();
        HttpClient.getInstance().request(url, new RequestParams(), callback(reply));
        return await(reply);
    }

    /**
     * Both outcomes record the task, so a test can check the API key came back either way.
     * onSuccess fills result and onFailure fills error, the two fields await watches.
     */
    private static HttpCallback callback(final Reply reply) {
        return new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply.task = task;
                reply.result = result;
            }

            @Override
            public void onFailure(int task, Throwable error) {
                reply.task = task;
                reply.error = error;
            }
        };
    }

    /** Runs the main looper until the callback has been called (the request runs on an io thread). */
    static Reply await(Reply reply) throws Exception {
        // Idling the main looper runs callbacks posted there, and the 10 ms sleep gives the io
        // thread time to finish; the wait gives up after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (reply.result == null && reply.error == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue("no answer in time", reply.result != null || reply.error != null);
        return reply;
    }
}
