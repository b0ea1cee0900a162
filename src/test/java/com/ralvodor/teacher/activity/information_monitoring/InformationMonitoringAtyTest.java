/*
 * Covers the keyword-monitoring screens against the local backend. It hides a flagged reply
 * through the row menu and a confirm dialog, and reaches the settings and notification-mode
 * screens. It also follows the home-grid path from the statement through the keyword choice to the
 * flagged list, and checks that the management screen closes when confirmed without keywords.
 * Backend state is read back over plain HTTP rather than through the app. Clickable views inside
 * dialogs are found by tag or label, and later screens are built from the intents the earlier ones
 * started.
 */
package com.ralvodor.teacher.activity.information_monitoring;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.http.HttpClient;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.ClassTimelineListActivityTest;
import com.ralvodor.teacher.activity.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivityTest.nextTo;
import static com.ralvodor.module.beiliao_point.activity.BeiliaoPointActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The principal sees a parent's reply flagged by the keyword audit and hides it from the
 * row's menu; the backend then holds it hidden. From home, the kindergarten timeline's 晨检 tile
 * opens the monitoring statement, whose use button goes on to the keyword choice; saving the keywords
 * there switches monitoring on and opens the flagged list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InformationMonitoringAtyTest {

    @Before
    public void setUp() throws Exception {
        // Glide's tag id is set as in the app, by MyApplication before any image loads
        Class.forName(MyApplication.class.getName());
        // The shared client is initialised once the application class is loaded, so the screens'
        // requests reach the local backend.
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Depth-first search, starting with the root itself, for the first view whose tag equals the
     * given one. Calling equals on the argument means views without a tag are simply skipped, and
     * the method returns null when nothing matches.
     */
    private static View withTag(View v, Object tag) {
        if (tag.equals(v.getTag())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = withTag(((android.view.ViewGroup) v).getChildAt(i), tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The flagged row's status as the backend holds it (1 shown, 3 hidden). */
    private static int status(String kid) throws Exception {
        // Asks the backend's list endpoint directly, bypassing the app. Only the first row's
        // status is read, so the list must be non-empty and that row must be the flagged reply.
        java.net.URLConnection c = new java.net.URL("http://127.0.0.1:" + BackendServer.PORT + "/teacher_inspect_list?kid=" + kid).openConnection();
        // The \A delimiter makes the Scanner return the whole response body as a single token.
        String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new org.json.JSONObject(body).getJSONArray("data").getJSONObject(0).getInt("status");
    }

    @Test
    public void flaggedReplyIsListedAndHidden() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationMonitoringAty.class).putExtra("kid", "2001");
        InformationMonitoringAty a = Robolectric.buildActivity(InformationMonitoringAty.class, intent).setup().get();
        // Waits for the flagged row's source label; the reply line is then checked among the same
        // texts.
        List<TextView> shown = ClassTimelineListActivityTest.waitFor(a.getWindow().getDecorView(), "微信私聊");
        String all = ClassTimelineListActivityTest.texts(shown).toString();
        assertTrue(all, all.contains("小明妈妈 回复 王老师："));

        a.findViewById(com.ralvodor.teacher.R.id.btn_manager).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        String hide = a.getString(com.ralvodor.teacher.R.string.information_hide);
        List<String> items = ClassTimelineListActivityTest.texts(ClassTimelineListActivityTest.waitFor(menu.getWindow().getDecorView(), hide));
        assertTrue(items.toString(), items.contains(hide));
        // The hide entry is the menu view tagged with the Integer 0. Clicking it opens a confirm
        // dialog, which becomes the latest dialog.
        withTag(menu.getWindow().getDecorView(), 0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(com.ralvodor.wallet.R.id.dialog_right_btn).performClick();

        // Hiding is answered asynchronously, so the backend status is polled for up to 30 seconds
        // until it holds 3.
        assertTrue(Screens.waitFor(() -> status("2001") == 3, 30000));

        // 设置 opens the settings, whose rows are labelled and open 提醒方式 and 关键词管理
        Screens.pastTapGuard();
        a.findViewById(com.ralvodor.wallet.R.id.btn_commit).performClick();
        Activity settings = Screens.open(nextTo(a, InformationMonitoringSettingAty.class));
        View notification = settings.findViewById(R.id.item_notification_mode);
        View keywords = settings.findViewById(R.id.item_management_key_words);
        assertEquals("提醒方式", ((TextView) notification.findViewById(com.ralvodor.wallet.R.id.tv_item)).getText().toString());
        assertEquals("关键词管理", ((TextView) keywords.findViewById(com.ralvodor.wallet.R.id.tv_item)).getText().toString());
        tap(notification);
        // Tapping the notification row must start the notification-mode screen within 30 seconds.
        assertEquals(InformationMonitoringNotificationModeAty.class.getName(), Screens.target(Screens.nextStarted(settings, 30000)));
    }

    @Test
    @Config(application = MyApplication.class)
    public void statementOpensFromTheHomeGrid() throws Exception {
        Activity grid = ClassTimelineListActivityTest.timelineFromHome(false);
        tap(ClassTimelineListActivityTest.gridTile(grid, "晨检"));
        Activity statement = Screens.open(nextTo(grid, InformationMonitoringStatementAty.class));
        tap(statement.findViewById(R.id.btn_use));
        Intent choose = Screens.nextStarted(statement, 30000);
        assertEquals(InformationMonitoringChooseKeywordsAty.class.getName(), Screens.target(choose));
        Activity keywords = Screens.open(choose);
        // Saves the keyword choice as it is shown; the next screen it starts must be the flagged
        // list.
        tap(keywords.findViewById(R.id.btn_commit));
        assertEquals(InformationMonitoringAty.class.getName(), Screens.target(Screens.nextStarted(keywords, 30000)));
    }

    @Test
    public void keywordsManagementOkWithoutKeywordsCloses() {
        // opened before the keyword choice has its keywords: 确定 just closes the screen
        InformationMonitoringKeywordsManagementAty m = Robolectric.buildActivity(InformationMonitoringKeywordsManagementAty.class).setup().get();
        // Built without extras, so no keywords exist yet. The screen must already be finishing
        // right after the click, with no wait.
        m.findViewById(R.id.btn_commit).performClick();
        assertTrue(m.isFinishing());
    }
}
