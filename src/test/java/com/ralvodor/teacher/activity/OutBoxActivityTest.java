/*
 * Tests of the outbox against the publish queue kept in preferences. Each test writes one post
 * into the queue as a count plus a numbered JSON entry. A started `PublishService` then loads it,
 * and the tests read the queue back from the same preference keys.
 */
package com.ralvodor.teacher.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.constants.AppConstants;
import com.ralvodor.publish.PublishService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post that failed to send waits in the publish queue; the outbox lists it with its class
 * and error, and deleting it there takes it out of the queue the publish service keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutBoxActivityTest {

    @Test
    public void failedPostIsListedAndDeletedFromTheQueue() throws Exception {
        // Preferences are initialised by hand, since the plain `Application` set here does not do
        // it.
        PrefsHelper.init(RuntimeEnvironment.getApplication());
        ChatdetailPublish failed = new ChatdetailPublish();
        failed.classid = "3001";
        failed.checkinid = "3001";
        failed.classname = "大一班";
        failed.content = "运动会照片";
        // Status -1 marks a failed post; the outbox is then expected to show the
        // upload-interrupted text for it.
        failed.statu = -1;
        failed.errorinfo = "网络异常，发送失败";
        failed.pTempTimeid = 42;
        // the queue as the publish service stores it
        PrefsHelper.putIntSync(AppConstants.PUBLISH_COUNT_KEY, 1);
        PrefsHelper.putStringSync(AppConstants.PUBLISH_ITEM_KEY_PREFIX + 1,
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(failed));

        OutBoxActivity a = Robolectric.buildActivity(OutBoxActivity.class).setup().get();
        // The outbox can start other services as well, so started services are skipped until the
        // publish service's Intent appears.
        Intent started = shadowOf(a).getNextStartedService();
        while (!PublishService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(a).getNextStartedService();
        }
        // Robolectric does not run started services, so the service is created from the captured
        // Intent and given a start command (flags 0, start id 1).
        Robolectric.buildService(PublishService.class, started).create().startCommand(0, 1);

        List<TextView> shown = ClassTimelineListActivityTest.waitFor(a.getWindow().getDecorView(), "运动会照片");
        String all = ClassTimelineListActivityTest.texts(shown).toString();
        assertTrue(all, all.contains("大一班"));
        assertTrue(all, all.contains(a.getString(com.ralvodor.teacher.R.string.outbox_upload_interrupt)));

        ListView list = a.findViewById(com.ralvodor.teacher.R.id.act_outbox_listview);
        // A tap on the first row opens the item menu as a dialog.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        menu.findViewById(com.ralvodor.teacher.R.id.outbox_itemmenu_del).performClick();
        // Runs the work the delete posts to the main thread before the queue and the list are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        // -1 is only a default; a result of 0 shows the count key was rewritten as empty.
        assertEquals(0, PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, -1));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void pendingPostStaysQueuedWhenThePublishServiceIsDestroyed() throws Exception {
        PrefsHelper.init(RuntimeEnvironment.getApplication());
        ChatdetailPublish pending = new ChatdetailPublish();
        pending.classid = "3001";
        pending.checkinid = "3001";
        pending.classname = "大一班";
        pending.content = "运动会照片";
        pending.statu = -1;
        pending.pTempTimeid = 43;
        PrefsHelper.putIntSync(AppConstants.PUBLISH_COUNT_KEY, 1);
        PrefsHelper.putStringSync(AppConstants.PUBLISH_ITEM_KEY_PREFIX + 1,
                new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(pending));

        // the service loads the queue, then is stopped (app exit) and destroyed
        Robolectric.buildService(PublishService.class).create().startCommand(0, 1).destroy();

        // the post is still queued, paused, and the outbox lists it
        assertEquals(1, PrefsHelper.getInt(AppConstants.PUBLISH_COUNT_KEY, -1));
        // The stored entry's status changed from -1 to 3, the paused state.
        assertTrue(PrefsHelper.getString(AppConstants.PUBLISH_ITEM_KEY_PREFIX + 1, "").contains("\"statu\":3"));
        OutBoxActivity a = Robolectric.buildActivity(OutBoxActivity.class).setup().get();
        String all = ClassTimelineListActivityTest.texts(ClassTimelineListActivityTest.waitFor(a.getWindow().getDecorView(), "运动会照片")).toString();
        assertTrue(all, all.contains("运动会照片"));
    }
}
