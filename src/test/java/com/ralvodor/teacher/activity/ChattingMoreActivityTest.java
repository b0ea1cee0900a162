/*
 * Opens ChattingMoreActivity for a chat whose intent carries a targetid and an hxUsername, taps
 * the report entry, picks one reason from the dialog that follows and waits for the success toast.
 */
package com.ralvodor.teacher.activity;

import android.content.Intent;
import android.view.View;

import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static com.ralvodor.teacher.activity.ClassChatDetailActivityTest.findText;
import static org.junit.Assert.assertEquals;

/**
 * From a chat's details the teacher reports the other user (a parent) for a reason; the
 * report is taken and the screen says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChattingMoreActivityTest {

    @Before
    public void setUp() throws Exception {
        // Reuses the setUp of UserSettingActTest, so whatever that test prepares before its own
        // runs is prepared here too.
        new UserSettingActTest().setUp();
    }

    @Test
    public void reportsTheOtherUser() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChattingMoreActivity.class)
                .putExtra("targetid", "5001").putExtra("hxUsername", "p5001");
        ChattingMoreActivity more = Robolectric.buildActivity(ChattingMoreActivity.class, intent).setup().get();
        more.findViewById(R.id.text_user_jubao).performClick();
        // Runs the queued main-thread work so that the dialog opened by the click exists before
        // ShadowDialog.getLatestDialog is read.
        ShadowLooper.idleMainLooper();
        // findText returns the first shown TextView containing the reason's text; the click then
        // goes to that text's parent view.
        View reason = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), more.getString(R.string.usershow_jubao_2_tip));
        ((View) reason.getParent()).performClick();
        String success = more.getString(R.string.usershow_jubao_success);
        // The result of waitFor is not checked; after 30 s at most, the assertion below reports
        // the toast text actually shown.
        Screens.waitFor(() -> success.equals(ShadowToast.getTextOfLatestToast()), 30000);
        assertEquals(success, ShadowToast.getTextOfLatestToast());
    }
}
