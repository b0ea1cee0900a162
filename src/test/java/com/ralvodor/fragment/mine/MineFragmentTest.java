package com.ralvodor.fragment.mine;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.webview.WebviewAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "Mine" tab: tapping 我的 in the home frame shows the teacher's name and points from the
 * member info the backend holds; a name the teacher changes in her profile shows there next;
 * its help centre is a page the app trusts with its JS bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Test
    public void mineTabShowsNameAndPoints() throws Exception {
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        home.findViewById(R.id.rel_tab4).performClick();
        Screens.idle(2000);
        View mine = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                mine = f.getView();
            }
        }
        TextView name = (TextView) mine.findViewById(com.ralvodor.wallet.R.id.tv_name);
        TextView credit = (TextView) mine.findViewById(R.id.tv_credit);
        assertEquals("王老师", name.getText().toString());
        // the seed's 200 points and the day's 5 for opening the app
        assertEquals("205", credit.getText().toString());

        mine.findViewById(R.id.layout_personal).performClick();
        Activity settings = Screens.open(Screens.nextStarted(home, 30000));
        settings.findViewById(R.id.rel_userhome_name).performClick();
        Intent toName = Screens.nextStarted(settings, 30000);
        Activity rename = Screens.open(toName);
        ((EditText) rename.findViewById(R.id.edit_content)).setText("王小美");
        rename.findViewById(R.id.btn_right_most).performClick();
        assertTrue(Screens.waitFor(rename::isFinishing, 30000));
        shadowOf(settings).receiveResult(toName, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertTrue(Screens.waitFor(() -> "王小美".equals(name.getText().toString()), 30000));

        // The help centre, this server's own page, is trusted with the JS bridge (its copy works)
        Screens.idle(600);
        mine.findViewById(R.id.layout_help).performClick();
        WebviewAct help = (WebviewAct) Screens.open(Screens.nextStarted(home, 30000));
        help.copyToClipboard("BL2024");
        Screens.idle(500);
        ClipboardManager clipboard = (ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("BL2024", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Course apply opens the backend's application page
        Screens.pastTapGuard();
        mine.findViewById(R.id.tv_course_apply_for).performClick();
        Intent apply = Screens.nextStarted(home, 30000);
        assertTrue(apply.getStringExtra("weburl").endsWith("/course/apply"));
    }
}
