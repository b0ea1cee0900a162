package com.ralvodor.module.home.action;

import android.content.Intent;
import android.widget.TextView;

import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.publish.PublishService;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home feed's header: a post that failed to send shows as failed, not as sending. */
@RunWith(RobolectricTestRunner.class)
public class TimelineHeaderHolderTest {

    @Test
    public void failedPostShowsAsFailed() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        // a photo post handed to the publish service as the publish screen hands it; its photo is
        // gone before it is sent
        ChatdetailPublish post = new ChatdetailPublish();
        post.checkinid = post.pCheckinid = post.classid = "3001";
        post.content = post.pContent = "春游的照片。";
        post.images.add(new Image(new File(home.getCacheDir(), "gone.jpg").getPath()));
        Robolectric.buildService(PublishService.class, new Intent().putExtra("chatdetailPublish", post)).create().startCommand(0, 1);
        // the header says it failed, in place of its sending progress
        TextView error = (TextView) home.findViewById(R.id.text_publish_error);
        assertTrue(Screens.waitFor(() -> error.isShown() && "1条发送失败".equals(error.getText().toString()), 30000));
        assertFalse(home.findViewById(R.id.text_publish_progress).isShown());
    }
}
