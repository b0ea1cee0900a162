package com.ralvodor.module.home;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.fragment.ClassGuideFragmentAtyTest;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.livestream.activity.LiveStreamApiImpl;
import com.ralvodor.module.habit.activity.HabitInfoActivity;
import com.ralvodor.module.habit.activity.WeeklyRankingActivity;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.view.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed, tab 0: after login the teacher sees the posts of their class, newest first,
 * under the activity banner (whose page opens on a tap, and its app links their screens) and the
 * live card, and no longer the "create or join a kindergarten" entrance; the class's running habit
 * as a card that opens, for a manager, its weekly ranking; a post's avatar opens its author's card, from which her
 * posts in a class; in a class she teaches but doesn't manage, its habit card opens the habit info,
 * which lists the class roster's babies.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineHomeFragmentTest {

    @Test
    public void feedShowsTheClassPostsNewestFirst() throws Exception {
        // a colleague of the kindergarten is streaming live
        BackendServer.start();
        new LiveStreamApiImpl().addProgramme(1, "2001", null, true, "大一班运动会", new HttpCallback2());
        ClassGuideFragmentAty home = ClassGuideFragmentAtyTest.openHome();
        View content = home.findViewById(R.id.contentView);
        // above the posts: the activity banner, which the teacher can close, and the live card
        assertTrue(Screens.waitFor(() -> content.findViewById(R.id.bv_class_ads) != null, 30000));
        BannerView banner = (BannerView) content.findViewById(R.id.bv_class_ads);
        assertTrue(Screens.waitFor(() -> banner.isInitialized() && banner.getVisibility() == View.VISIBLE, 30000));
        View live = content.findViewById(R.id.view_live_stream);
        assertEquals("大一班运动会", ((TextView) live.findViewById(R.id.view_live_stream_title)).getText().toString());
        // a tap on the banner opens its page; an app link on that page opens its screen
        Screens.find(banner, ImageView.class).performClick();
        Activity page = Screens.open(Screens.nextStarted(home, 30000));
        WebView web = Screens.find(page.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "ibeiliao://set");
        assertEquals(SettingAty.class.getName(), Screens.target(Screens.nextStarted(page, 30000)));
        content.findViewById(R.id.tv_close_ad).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        Screens.find(content, RecyclerView.class).scrollBy(0, live.getBottom());
        Screens.idle(300);
        // the posts, newest first, with the feed's ad after the newest
        assertEquals(Arrays.asList("明天上午九点开家长会，请准时参加。", "暑期亲子阅读营开始报名", "今天的手工课，小朋友们做了灯笼。"),
                texts(content, R.id.textContent, new ArrayList<String>()));
        assertEquals(View.GONE, content.findViewById(R.id.kinder_entrance).getVisibility());

        // After them the class's running habit, a habit card
        RecyclerView list = Screens.find(content, RecyclerView.class);
        list.scrollBy(0, 3000);
        tapCard(content, "按时睡觉");
        // the teacher manages the kindergarten: the card opens the habit's weekly ranking
        Activity habit = Screens.open(Screens.nextStarted(home, 30000));
        assertEquals(WeeklyRankingActivity.class, habit.getClass());
        assertTrue(Screens.waitFor(() -> Screens.texts(habit.getWindow().getDecorView()).contains("大一班"), 30000));

        // A post's avatar opens its author's card, whose class lists her posts there, not a colleague's
        new URL("http://127.0.0.1:" + BackendServer.PORT + "/teacher_timelineadd?checkinid=3001&openid=10002&content="
                + URLEncoder.encode("李老师的动态", "UTF-8")).openStream().close();
        list.scrollBy(0, -6000);
        assertTrue(Screens.waitFor(() -> Screens.find(content, "明天上午九点开家长会，请准时参加。") != null, 30000));
        View post = Screens.find(content, "明天上午九点开家长会，请准时参加。");
        while (post.findViewById(R.id.imgUserIcon) == null) {
            post = (View) post.getParent();
        }
        Screens.pastTapGuard();
        post.findViewById(R.id.imgUserIcon).performClick();
        Activity author = Screens.open(Screens.nextStarted(home, 30000));
        assertTrue(Screens.waitFor(() -> Screens.find(author.getWindow().getDecorView(), "大一班") != null, 30000));
        View row = Screens.find(author.getWindow().getDecorView(), "大一班");
        while (row.getId() != R.id.rel_item_publish) {
            row = (View) row.getParent();
        }
        Screens.pastTapGuard();
        row.performClick();
        Activity posts = Screens.open(Screens.nextStarted(author, 30000));
        assertTrue(Screens.waitFor(() -> Screens.texts(posts.getWindow().getDecorView()).contains("今天的手工课"), 30000));
        String shown = Screens.texts(posts.getWindow().getDecorView());
        assertTrue(shown, shown.contains("明天上午九点开家长会") && !shown.contains("李老师的动态"));

        // Switched to 彩虹幼儿园's 小一班, which she teaches but doesn't manage, its habit card opens the habit info
        home.findViewById(R.id.tv_class_menu_icon).performClick();
        Screens.idle(1000);
        View small = Screens.find(home.findViewById(R.id.slide_class_list), "小一班");
        while (!small.hasOnClickListeners()) {
            small = (View) small.getParent();
        }
        Screens.pastTapGuard();
        small.performClick();
        tapCard(content, "饭前洗手");
        Activity info = Screens.open(Screens.nextStarted(home, 30000));
        assertEquals(HabitInfoActivity.class, info.getClass());
        // which lists the babies of the class's roster with their check-ins
        assertTrue(Screens.waitFor(() -> Screens.texts(info.getWindow().getDecorView()).contains("乐乐"), 30000));
    }

    /** Taps the feed's card that shows this text. */
    private static void tapCard(View content, String text) throws Exception {
        assertTrue(Screens.waitFor(() -> Screens.find(content, text) != null, 30000));
        View card = Screens.find(content, text);
        while (card.getId() != R.id.timeline_item) {
            card = (View) card.getParent();
        }
        Screens.pastTapGuard();
        card.performClick();
    }

    /** The texts of the shown views with this id, in layout order. */
    public static List<String> texts(View v, int id, List<String> out) {
        if (v.getVisibility() == View.VISIBLE && v.getId() == id && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), id, out);
            }
        }
        return out;
    }
}
