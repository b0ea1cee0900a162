/*
 * Checks feedback submission against the local backend, and each test first signs in through the
 * real login screen. send fills the feedback field and presses the right-most button of the title
 * layout, after checking that the button is visible and labelled for submit. Server-side results
 * are read from AccountRoutes.feedback, a list of submitted field maps whose last entry is the
 * newest. Uploaded files are matched against CoreRoutes.files. The image test writes a real JPEG
 * to the cache dir and hands it to the screen as the media picker's result.
 */
package com.ralvodor.module.setting.view;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.backend.AccountRoutes;
import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.CoreRoutes;
import com.ralvodor.bean.Image;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.login.activity.LoginActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The signed-in teacher sends feedback, with or without an image from the picker; an empty
 * text is refused before any request.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackAtyTest {

    /** Signs the seed teacher in through the login screen. */
    static void signIn() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_phone).findViewById(R.id.edit_content)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edit_pwd).findViewById(R.id.edit_content)).setText("123456");
        login.findViewById(R.id.btn_ok).performClick();
        // A non-empty saved access token is taken as the sign that login finished. It is polled
        // for up to 30 s, and the test fails with "not signed in" otherwise.
        assertTrue("not signed in", Screens.waitFor(() -> !PrefsHelper.getString("accesstoken", "").isEmpty(), 30000));
    }

    private FeedbackAty screen;

    @Before
    public void open() throws Exception {
        signIn();
        // The feedback screen is built only after sign-in, so its requests carry the session.
        screen = Robolectric.buildActivity(FeedbackAty.class).setup().get();
    }

    private void send(String text) {
        ((EditText) screen.findViewById(R.id.edit_feed_back)).setText(text);
        // The submit button belongs to the custom title layout, not to the screen's content views.
        android.widget.Button submit = ((CusRelativeLayoutOnlyTitle) screen.findViewById(R.id.rel_parent)).rightMostButton;
        assertEquals(android.view.View.VISIBLE, submit.getVisibility());
        assertEquals("提交", submit.getText().toString());
        submit.performClick();
    }

    @Test
    public void feedbackReachesTheServerAndTheScreenCloses() throws Exception {
        send("通知页面希望能按班级筛选");
        assertTrue(Screens.waitFor(screen::isFinishing, 30000));
        assertEquals("提交成功，谢谢你的反馈", ShadowToast.getTextOfLatestToast());
        // The newest entry in the backend's feedback list must carry the sent text as its
        // "content" field.
        assertEquals("通知页面希望能按班级筛选", AccountRoutes.feedback.get(AccountRoutes.feedback.size() - 1).get("content"));
    }

    @Test
    public void pickedImageIsUploadedWithTheFeedback() throws Exception {
        File photo = new File(screen.getCacheDir(), "feedback.jpg");
        // ImageIO writes a real 64×48 RGB JPEG, so the upload has a decodable image file.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Screens.idle(1000); // the app ignores a screen start within 0.5 s of the last one (home, after login)
        screen.findViewById(R.id.rel_add_image).performClick();
        Intent picker = Screens.nextStarted(screen, 30000);
        assertEquals(MediaSelectActivity.class.getName(), Screens.target(picker));
        // The picker hands back the chosen photo (result 999, "selectImages").
        ArrayList<Image> picked = new ArrayList<>();
        // The file URI and the path both point at the photo written above.
        picked.add(new Image("file://" + photo.getAbsolutePath(), true, photo.getAbsolutePath(), photo.getName(), false));
        shadowOf(screen).receiveResult(picker, 999, new Intent().putExtra("selectImages", picked));
        // The selected-count text formatted with 1 shows that the screen accepted exactly one
        // picked image.
        assertEquals(screen.getString(R.string.publish_addimage_selected, 1),
                ((TextView) screen.findViewById(R.id.text_num_select)).getText().toString());

        send("附上截图：通知页面图片显示不全");
        assertTrue(Screens.waitFor(screen::isFinishing, 30000));
        String images = AccountRoutes.feedback.get(AccountRoutes.feedback.size() - 1).get("images");
        // The feedback names the uploaded image, and the upload server holds it.
        assertTrue(images, CoreRoutes.files.keySet().stream().anyMatch(k -> images.startsWith(CoreRoutes.fileUrl(k))));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        // The count taken before sending shows afterwards that no new feedback was stored.
        int before = AccountRoutes.feedback.size();
        send("");
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        // Idling 500 ms gives a finish, or a stored entry, time to show before the test checks
        // that neither happened.
        Screens.idle(500);
        assertFalse(screen.isFinishing());
        assertEquals(before, AccountRoutes.feedback.size());
    }
}
