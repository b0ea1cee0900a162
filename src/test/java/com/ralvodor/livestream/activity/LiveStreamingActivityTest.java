package com.ralvodor.livestream.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qiniu.pili.droid.streaming.AVCodecType;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamStatusCallback;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.liveplayer.business.LivePlayerLandscapeActivity;
import com.ralvodor.livestream.LiveStreamLauncher;
import com.ralvodor.livestream.R;
import com.ralvodor.livestream.activity.business.LiveStreamingGeneralActivity;
import com.ralvodor.livestream.activity.business.zoom.StreamingZoomController;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.livestream.LiveStreamOrientationType;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamEndActivity;
import com.ralvodor.teacher.newteacher.livestream.LiveStreamingTeacherActivity;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From home the teacher goes live with a class (the "+" menu's 直播): names the programme, starts, sees the 5…0
 * countdown and then the running stream, where the push SDK's reports of a stalling stream show the
 * poor-network tip, and a lost, mobile or wifi network its own tip; closing ends the programme
 * in the backend. A TV programme's live link opens the teacher's live screen, where 继续录制 starts
 * the push; closing it opens the end page. Once the live screen is destroyed, a pinch no longer
 * zooms the camera. Turned to landscape before starting, the screen keeps the name and streams in
 * landscape; turned during a live, it goes on pushing.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamingActivityTest {

    @Test
    public void aDailyLiveOrATvProgrammeLinkStreamsAndClosingEndsTheProgramme() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Activity home = Screens.logIn();
        while (Screens.nextStarted(home, 2000) != null) {
            // the start-up screens home opens itself
        }
        // the seed kindergarten has live: "+" offers 直播
        home.findViewById(R.id.view_plus).performClick();
        Screens.idle(1000);
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Screens.idle(600); // past the double-tap guard
        ((View) Screens.find(menu.getContentView(), home.getString(R.string.menu_plus_live)).getParent()).performClick();
        LiveStreamingGeneralActivity live = (LiveStreamingGeneralActivity) Screens.open(Screens.nextStarted(home, 30000));
        View root = live.getWindow().getDecorView();
        ((EditText) live.findViewById(R.id.et_live_name)).setText("大一班手工课");
        live.findViewById(R.id.btn_start).performClick();

        assertTrue(Screens.texts(root), Screens.waitFor(() -> "5".equals(text(live, R.id.count)), 30000));
        assertEquals("00:00:00", text(live, R.id.time));
        String id = live.presenter.getLiveInfo().data.programmeId;
        assertTrue(get("/api_teacher_plus_live_status", id).contains("\"isEnd\":false"));
        assertTrue(Screens.waitFor(() -> "0".equals(text(live, R.id.count)), 30000));
        // the countdown over, the stream runs: its title shows and its timer counts past half a minute
        assertTrue(Screens.texts(root), Screens.waitFor(() -> text(live, R.id.time).compareTo("00:00:30") >= 0, 30000));
        assertTrue(Screens.texts(root), Screens.texts(root).contains("大一班手工课"));
        assertTrue(live.findViewById(R.id.tv_title).getHeight() > 0); // under the teacher's row and timer
        // the push SDK reports a stalling stream (8 audio fps three times): the poor-network tip
        // shows; a good report (43 fps) takes it away
        StreamStatusCallback sdk = ((StreamingPresenter) live.presenter).statusCallback;
        report(sdk, 8, 8, 8);
        assertTrue(Screens.texts(root), Screens.waitFor(() -> Screens.texts(root).contains("网络不稳定"), 30000));
        report(sdk, 43);
        assertTrue(Screens.texts(root), Screens.waitFor(() -> !Screens.texts(root).contains("网络不稳定"), 30000));
        // The network drops, comes back on mobile data, then on wifi: each shows its own tip
        network(live, null);
        assertTrue(Screens.texts(root), Screens.waitFor(() -> Screens.texts(root).contains("网络已断开"), 30000));
        network(live, ConnectivityManager.TYPE_MOBILE);
        assertTrue(Screens.texts(root), Screens.waitFor(() -> Screens.texts(root).contains("已切换到移动网络"), 30000));
        network(live, ConnectivityManager.TYPE_WIFI);
        assertTrue(Screens.texts(root), Screens.waitFor(() -> Screens.texts(root).contains("已切换到WiFi"), 30000));

        live.findViewById(com.ralvodor.sharelibrary.R.id.tv_close).performClick();
        ConfirmDialog exit = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定结束直播吗？", exit.contentView.getText().toString());
        exit.rightButton.performClick();
        assertTrue(Screens.waitFor(live::isFinishing, 30000));
        assertTrue(get("/api_teacher_plus_live_status", id).contains("\"isEnd\":true"));

        // a TV programme's live link (jiayuanlive) opens the teacher's live screen; closing it
        // opens the end page
        String[] reply = new String[1];
        new LiveStreamApiImpl().addProgramme(1, "2001", null, true, "家园看看早操", new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        });
        assertTrue(Screens.waitFor(() -> reply[0] != null, 30000));
        String tvId = GsonUtil.fromJson(reply[0], LiveStreamCreateBean.class).data.programmeId;
        ProtocolRouter.createIntent(home, "ibeiliao://jiayuanlive?id=2001&programmeId=" + tvId + "&programmeName=早操");
        Activity tvLive = Screens.open(Screens.nextStarted(home, 30000));
        assertEquals(LiveStreamingTeacherActivity.class, tvLive.getClass());
        View tvRoot = tvLive.getWindow().getDecorView();
        assertTrue(Screens.texts(tvRoot), Screens.texts(tvRoot).contains("家园看看早操"));
        // 继续录制 starts the push: the timer counts past half a minute
        assertTrue(Screens.waitFor(() -> "继续录制".equals(text(tvLive, R.id.tv_record)), 30000));
        Screens.idle(600);
        tvLive.findViewById(R.id.tv_record).performClick();
        assertTrue(Screens.texts(tvRoot), Screens.waitFor(() -> text(tvLive, R.id.time).compareTo("00:00:30") >= 0, 30000));

        assertEquals("结束直播", text(tvLive, R.id.back));
        tvLive.findViewById(R.id.back).performClick();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).rightButton.performClick();
        Intent endPage = Screens.nextStarted(tvLive, 30000);
        Activity end = Screens.open(endPage);
        assertEquals(LiveStreamEndActivity.class, end.getClass());
        // the programme, streamed past half a minute, is kept; the end page's close opens its
        // share link in the player
        assertTrue(get("/api_teacher_plus_live_status", tvId).contains("\"isEnd\":true"));
        end.findViewById(com.ralvodor.teacher.R.id.btn_close).performClick();
        Intent replay = Screens.nextStarted(end, 30000);
        assertEquals(LivePlayerLandscapeActivity.class.getName(), Screens.target(replay));
        assertEquals(tvId, replay.getStringExtra("programmeId"));
    }

    @Test
    public void aLiveStartedAfterTurningToLandscapeKeepsTheNameAndStreamsInLandscape() throws Exception {
        ActivityController<LiveStreamingGeneralActivity> screen = openLiveScreen();
        ((EditText) screen.get().findViewById(R.id.et_live_name)).setText("大一班手工课");
        // 切换为横屏: the screen asks for landscape, and the phone turns
        screen.get().findViewById(R.id.tv_change_orientation).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().getRequestedOrientation());
        turnToLandscape(screen);
        LiveStreamingGeneralActivity live = screen.get();
        assertEquals("大一班手工课", text(live, R.id.et_live_name));
        assertEquals(live.getString(R.string.bm_live_stream_create_change_to_portrait), text(live, R.id.tv_change_orientation));
        Screens.pastTapGuard();
        live.findViewById(R.id.btn_start).performClick();
        assertTrue(Screens.waitFor(() -> live.presenter.getLiveInfo() != null, 30000));
        assertEquals(LiveStreamOrientationType.landscape, live.presenter.getLiveInfo().data.orientationType);
        screen.pause().stop().destroy();
    }

    @Test
    public void turningThePhoneDuringALiveKeepsPushing() throws Exception {
        ActivityController<LiveStreamingGeneralActivity> screen = openLiveScreen();
        LiveStreamingGeneralActivity live = screen.get();
        ((EditText) live.findViewById(R.id.et_live_name)).setText("大一班手工课");
        live.findViewById(R.id.btn_start).performClick();
        assertTrue(Screens.waitFor(() -> live.presenter.isLiveRunning(), 30000));
        turnToLandscape(screen);
        // the push goes on through the turn, without stopping for a new 5…0 countdown
        assertTrue(screen.get().presenter.isLiveRunning());
        screen.pause().stop().destroy();
    }

    @Test
    public void aPinchNoLongerZoomsTheCameraOnceTheLiveScreenIsDestroyed() throws Exception {
        AtomicInteger zoom = new AtomicInteger();
        MediaStreamingManager camera = new MediaStreamingManager(RuntimeEnvironment.getApplication(), null,
                AVCodecType.SW_VIDEO_WITH_SW_AUDIO_CODEC) {
            @Override
            public boolean isZoomSupported() {
                return true;
            }

            @Override
            public void setZoomValue(int value) {
                zoom.set(value);
            }
        };
        StreamingPresenter presenter = new StreamingPresenter(RuntimeEnvironment.getApplication(), null);
        presenter.streamingManager = camera;
        presenter.gestureHandler = new StreamingZoomController(camera);
        presenter.gestureHandler.setMaxZoom(40);
        presenter.scaleZoom(0.5f);
        assertTrue(Screens.waitFor(() -> zoom.get() == 20, 5000));
        // the screen is destroyed: its zoom sampler stops with it
        presenter.destroyLive();
        presenter.scaleZoom(1f);
        Thread.sleep(500);
        assertEquals(20, zoom.get());
    }

    /** The home "+" menu's 直播 for the seed class opens the live-create screen, as PublishNavigator starts it. */
    private static ActivityController<LiveStreamingGeneralActivity> openLiveScreen() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Application app = RuntimeEnvironment.getApplication();
        LiveStreamLauncher.startLive(app, LiveStreamingGeneralActivity.class, "2001", "阳光幼儿园", "3001", -1, null, null);
        return Robolectric.buildActivity(LiveStreamingGeneralActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** The phone turns to landscape: the system hands the screen the new configuration. */
    private static void turnToLandscape(ActivityController<?> screen) {
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
    }

    private static void report(StreamStatusCallback sdk, int... audioFps) throws InterruptedException {
        Thread sdkThread = new Thread(() -> {
            for (int fps : audioFps) {
                StreamingProfile.StreamStatus status = new StreamingProfile.StreamStatus();
                status.audioFps = fps;
                status.videoFps = 25;
                sdk.notifyStreamStatusChanged(status);
            }
        });
        sdkThread.start();
        sdkThread.join();
    }

    /** The phone's active network becomes this type (none: null), as the system broadcasts it. */
    private static void network(Activity a, Integer type) {
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v == null ? null : v.getText().toString();
    }

    private static String get(String path, String programmeId) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + BackendServer.PORT + path + "?programmeId=" + programmeId).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
