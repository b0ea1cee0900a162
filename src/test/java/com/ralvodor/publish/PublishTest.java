package com.ralvodor.publish;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.module.home.TimelineHomeFragmentTest;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.PublishInClassActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;

import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Publishing a text post (J31): the home frame's "+" menu opens the publish screen for the current
 * kindergarten's classes; the teacher writes and sends, and the post then leads the home feed.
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

        PublishInClassActivity publish = Robolectric.buildActivity(PublishInClassActivity.class, intent).setup().get();
        ((EditText) publish.findViewById(R.id.edit_content)).setText("今天大家一起去春游了。");
        publish.findViewById(R.id.btn_commit).performClick();
        Screens.idle(3000);
        assertTrue(publish.isFinishing());

        ClassGuideFragmentAty again = ClassGuideFragmentAtyTest.openHome();
        List<String> feed = TimelineHomeFragmentTest.texts(again.findViewById(R.id.contentView), R.id.textContent, new ArrayList<String>());
        assertEquals("今天大家一起去春游了。", feed.get(0));
    }

}
