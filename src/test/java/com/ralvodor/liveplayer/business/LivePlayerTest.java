/*
 * Logs in and creates a programme through LiveProgrammeApi, parses the reply into
 * LiveStreamCreateBean, turns its shareUrl into an Intent with ProtocolRouter and opens it through
 * Screens. It then polls the texts under the player's decor view for the title and viewer count,
 * and sends a comment by typing into et_comment and firing the send editor action.
 */
package com.ralvodor.liveplayer.business;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.livestream.activity.business.extensionbiz.LiveProgrammeApi;
import com.ralvodor.sharelibrary.bean.live.LiveStreamCreateBean;
import com.ralvodor.sharelibrary.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.util.GsonUtil;
import com.ralvodor.util.ProtocolRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A viewer opens a live share link; the player shows the programme's title, viewer count
 * and comments from the backend, and a comment the viewer sends shows up.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayerTest {

    @Test
    public void aShareLinkOpensThePlayerWithTitleViewersAndComments() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        Activity home = Screens.logIn();
        String[] reply = new String[1];
        // Only onSuccess is overridden. A failure leaves reply empty, so the wait below times out
        // and the assertion fails.
        new LiveProgrammeApi().addProgramme(0, "3001", "2001", false, "大一班手工课", new HttpCallback2() {
            @Override
            public void onSuccess(int task, String result) {
                reply[0] = result;
            }
        });
        assertTrue(Screens.waitFor(() -> reply[0] != null, 30000));
        Intent link = ProtocolRouter.createIntent(home, GsonUtil.fromJson(reply[0], LiveStreamCreateBean.class).data.shareUrl);
        assertEquals(LivePlayerPortraitActivity.class.getName(), Screens.target(link));
        Activity player = Screens.open(link);
        View root = player.getWindow().getDecorView();
        assertTrue(Screens.texts(root), Screens.waitFor(() -> Screens.texts(root).contains("大一班手工课"), 30000));
        assertTrue(Screens.texts(root), Screens.waitFor(() -> Screens.texts(root).contains("1人正在观看"), 30000));

        EditText input = player.findViewById(R.id.et_comment);
        input.setText("老师好");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The comment is expected to show with a sender name and a full-width colon before the
        // typed text.
        assertTrue(Screens.texts(root), Screens.waitFor(() -> Screens.texts(root).contains("王老师：老师好"), 30000));
    }
}
