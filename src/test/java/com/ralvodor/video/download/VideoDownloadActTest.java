/*
 * Serves a 64 KiB video from the test backend, opens the download screen with a chat bean pointing
 * at it, and waits for the downloaded status. Tapping play must start the player with a path to a
 * file holding exactly the served bytes, and the player's video view must take that path. The last
 * child of the player's control bar is then tapped, the qualifiers switched to landscape and a
 * configuration change applied. The same activity must remain, and that button must still fit
 * inside the window. A second case opens the screen without a URL and expects the empty-URL toast.
 */
package com.ralvodor.video.download;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.CoreRoutes;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.video.player.BabyVideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import app.prefs.PrefsHelper;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class video opens the download screen, which fetches it into the video cache; play then
 * opens the player on the cached file, its control bar inside the window before and after 全屏 turns it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoDownloadActTest {

    /**
     * Runs before each test so the backend, preferences and HTTP client are up before a screen
     * issues requests.
     */
    @Before
    public void setUp() {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        HttpClient.getInstance().init(app, false);
        // a device with its storage mounted: videos are cached there (without it they stream)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Fails the test with a timeout message if the condition does not hold within 30 s.
     */
    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void downloadsTheVideoThenPlaysTheCachedFile() throws Exception {
        byte[] video = new byte[64 * 1024];
        Arrays.fill(video, (byte) 7);
        // The bytes are registered under a path in the backend's file map, and the bean's URL is
        // built from the same path.
        CoreRoutes.files.put("video/class3001-spring.mp4", video);
        ClassChatDetailBean bean = new ClassChatDetailBean();
        bean.video_url = CoreRoutes.fileUrl("video/class3001-spring.mp4");
        bean.video_status = "3";
        bean.video_length = "00:12";

        final Activity screen = Robolectric.buildActivity(VideoDownloadAct.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDownloadAct.class).putExtra("bean", bean)).setup().get();
        final TextView status = (TextView) screen.findViewById(com.ralvodor.teacher.R.id.tv_video_status);
        final String downloaded = screen.getString(com.ralvodor.teacher.R.string.video_status_downloaded);
        // Polls until the status text equals the downloaded string resource.
        await(() -> downloaded.equals(status.getText().toString()));

        screen.findViewById(com.ralvodor.teacher.R.id.btn_play).performClick();
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(BabyVideoPlayActivity.class.getName(), play.getComponent().getClassName());
        String path = play.getStringExtra("pathVideo");
        // The cached file must equal the served bytes, so a partial or altered download fails
        // here.
        assertArrayEquals(video, Files.readAllBytes(new File(path).toPath()));
        ActivityController<BabyVideoPlayActivity> controller = Robolectric.buildActivity(BabyVideoPlayActivity.class, play).setup();
        Activity player = controller.get();
        VideoView view = (VideoView) player.findViewById(com.ralvodor.wallet.R.id.video_view);
        assertEquals(path, shadowOf(view).getVideoURIString());

        // the control bar's 全屏 fits the portrait window; tapped, it turns the screen, and the
        // playing player (not a new one) fits the landscape window with 退出全屏
        ViewGroup bar = (ViewGroup) player.findViewById(com.ralvodor.teacher.R.id.controller);
        // The bar's last child is the button checked before and after the turn.
        assertInWindow(player, bar.getChildAt(bar.getChildCount() - 1));
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows the configuration change kept the player instead of recreating it, so
        // bar still belongs to the live activity.
        assertSame(player, controller.configurationChange().get());
        assertInWindow(player, bar.getChildAt(bar.getChildCount() - 1));
    }

    /**
     * Idles the main looper so pending layout is done, then checks that the button's right and
     * bottom edges lie within the decor view. A failure message shows both sides, for example 1100
     * > 1080.
     */
    static void assertInWindow(Activity screen, View button) {
        shadowOf(Looper.getMainLooper()).idle();
        View window = screen.getWindow().getDecorView();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        assertTrue(at[0] + button.getWidth() + " > " + window.getWidth(), at[0] + button.getWidth() <= window.getWidth());
        assertTrue(at[1] + button.getHeight() + " > " + window.getHeight(), at[1] + button.getHeight() <= window.getHeight());
    }

    @Test
    public void aVideoWithoutUrlOpensAndSaysSo() {
        // a chat video whose URL has not come yet: the screen opens, and 播放 says the URL is empty
        ClassChatDetailBean bean = new ClassChatDetailBean();
        bean.video_url = null;
        bean.video_status = "3";
        Activity screen = Robolectric.buildActivity(VideoDownloadAct.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoDownloadAct.class).putExtra("bean", bean)).setup().get();
        screen.findViewById(com.ralvodor.teacher.R.id.btn_play).performClick();
        assertEquals(screen.getString(com.ralvodor.teacher.R.string.video_url_empty),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
