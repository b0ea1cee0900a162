package com.ralvodor.publish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.ralvodor.backend.CoreRoutes;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.mediathum.MediaSelectActivityTest;
import com.ralvodor.module.home.TimelineHomeFragmentTest;
import com.ralvodor.sharelibrary.toast.ImageUrlUtil;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.PublishInClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a text post: the home frame's "+" menu opens the publish screen for the current
 * kindergarten's classes; the teacher writes and sends, and the post then leads the home feed. A
 * photo post picks its photo in the gallery and is sent once the photo is uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {

    @Test
    public void textPostFromThePlusMenuLeadsTheFeed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // a device with free storage (publishing needs 50 MB)
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        home.findViewById(R.id.view_plus).performClick();
        Screens.idle(1000);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Thread.sleep(600); // past the double-tap guard
        ((View) find(menu.getContentView(), "文字").getParent()).performClick();
        Screens.idle(1000);
        Intent intent;
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        assertEquals(PublishInClassActivity.class.getName(), intent.getComponent().getClassName());

        org.robolectric.android.controller.ActivityController<PublishInClassActivity> first = Robolectric.buildActivity(PublishInClassActivity.class, intent).setup();
        // 发布到 opens the picker of the kindergarten's classes
        first.get().findViewById(R.id.layout_publish_to).performClick();
        assertEquals("com.ralvodor.teacher.activity.PublishMultiClassSelect", Screens.target(shadowOf(first.get()).getNextStartedActivityForResult().intent));
        // the text kept with 保存 is offered by the next 文字, and 继续编辑 brings it back
        ((EditText) first.get().findViewById(R.id.edit_content)).setText("今天大家一起去春游了。");
        first.get().onBackPressed();
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存").performClick();
        first.pause().stop().destroy();
        home.findViewById(R.id.view_plus).performClick();
        Screens.idle(1000);
        Thread.sleep(600);
        ((View) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "文字").getParent()).performClick();
        find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续编辑").performClick();
        do {
            intent = shadowOf(home).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        PublishInClassActivity publish = Robolectric.buildActivity(PublishInClassActivity.class, intent).setup().get();
        // the screen shows its send button, labelled
        assertTrue(publish.findViewById(R.id.btn_commit).isShown());
        assertEquals("发布", ((android.widget.Button) publish.findViewById(R.id.btn_commit)).getText().toString());
        assertEquals("今天大家一起去春游了。", ((EditText) publish.findViewById(R.id.edit_content)).getText().toString());
        publish.findViewById(R.id.btn_commit).performClick();
        Screens.idle(3000);
        assertTrue(publish.isFinishing());

        ClassGuideFragmentAty again = ClassGuideFragmentAtyTest.openHome();
        List<String> feed = TimelineHomeFragmentTest.texts(again.findViewById(R.id.contentView), R.id.textContent, new ArrayList<String>());
        assertEquals("今天大家一起去春游了。", feed.get(0));

        // a photo post: 照片 opens the gallery; the picked photo is uploaded once in the
        // background, and the post is then sent
        java.util.Set<String> stored = new java.util.HashSet<>(CoreRoutes.files.keySet());
        MediaSelectActivityTest.Gallery.photos = new String[][]{{"1", MediaSelectActivityTest.photo("a.jpg")}};
        Robolectric.buildContentProvider(MediaSelectActivityTest.Gallery.class).create("media");
        again.findViewById(R.id.view_plus).performClick();
        Screens.idle(1000);
        menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Thread.sleep(600);
        ((View) find(menu.getContentView(), "照片").getParent()).performClick();
        Activity gallery = Screens.open(Screens.nextStarted(again, 30000));
        Screens.idle(2000);
        ((GridView) gallery.findViewById(R.id.grid_media)).getChildAt(1).findViewById(R.id.rel_check).performClick();
        Thread.sleep(600);
        gallery.findViewById(R.id.text_btn_sure).performClick();
        Activity photoPost = Screens.open(Screens.nextStarted(gallery, 30000));
        ((EditText) photoPost.findViewById(R.id.edit_content)).setText("春游的照片。");
        photoPost.findViewById(R.id.btn_commit).performClick();
        Screens.idle(1000);
        Intent service;
        do {
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!PublishService.class.getName().equals(service.getComponent().getClassName()));
        ShadowToast.reset();
        Robolectric.buildService(PublishService.class, service).create().startCommand(0, 1);
        assertTrue(Screens.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 60000));
        // sent with its kindergarten, the photo post leads that kindergarten's feed
        feed = TimelineHomeFragmentTest.texts(ClassGuideFragmentAtyTest.openHome().findViewById(R.id.contentView), R.id.textContent, new ArrayList<String>());
        assertEquals("春游的照片。", feed.get(0));
        // the feed's grid asks for the uploaded photo with its size suffix; the stored photo answers
        java.util.Set<String> added = new java.util.HashSet<>(CoreRoutes.files.keySet());
        added.removeAll(stored);
        assertEquals(1, added.size());
        String key = added.iterator().next();
        String square = ImageUrlUtil.appendSquareSuffix(CoreRoutes.fileUrl(key));
        assertTrue(square, square.endsWith("!square"));
        java.io.ByteArrayOutputStream got = new java.io.ByteArrayOutputStream();
        try (java.io.InputStream in = new java.net.URL(square).openStream()) {
            for (int b; (b = in.read()) >= 0; ) {
                got.write(b);
            }
        }
        assertTrue(java.util.Arrays.equals(CoreRoutes.files.get(key), got.toByteArray()));
    }

}
