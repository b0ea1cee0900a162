/*
 * Robolectric tests of the class timeline screen, plus shared helpers that other tests reuse to
 * find on-screen text and tap it. The first test builds the screen and then posts a tab-switch
 * event that carries an in-memory kindergarten and class. The second test reaches the screen
 * through login and home, and the third reaches it from a colleague's card. `waitFor`, `collect`
 * and `texts` lay the window out and snapshot its visible text views. `gridTile` and the tests
 * climb from a matched text view to its clickable ancestor, click it and then check the next
 * started Intent. The third test wraps a backend route in a counter and switches connectivity off
 * and on around the retry.
 */
package com.ralvodor.teacher.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.TabSwitchEvent;
import com.ralvodor.fragment.tab1.KindergartenListEvent;
import com.ralvodor.fragment.tab1.switch_kindergarten_class_list.Kindergarten;
import com.ralvodor.http.HttpClient;
import com.ralvodor.fragment.tab1.KindergartenListManager;
import com.ralvodor.module.babymgmt.activity.BabyListActivity;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.webview.WebviewAct;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home opens a class timeline (the tab-switch event carries the class); the screen shows the
 * class's posts from the backend under the function grid, and the grid's baby tile opens the
 * class's baby list. A feed ad in the class's timeline opens its link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassTimelineListActivityTest {

    @Before
    public void setUp() throws Exception {
        // Glide's tag id is set as in the app, by MyApplication before any image loads
        Class.forName(MyApplication.class.getName());
        // Started before any screen is built, so each test's requests find the server; the third
        // test calls `start()` again to reach this same server's routes.
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    /** Lays the screen out and collects the text views (TextView → text) until one shows text. */
    public static List<TextView> waitFor(View root, String text) throws Exception {
        // Rounds are capped at 250 with a 20 ms sleep each, about 5 s of sleeping in all. The list
        // from the last round is returned whether or not the text appeared, so callers must check
        // it themselves.
        List<TextView> shown = new ArrayList<>();
        // The match is a substring test on the list's `toString`. Waiting for "家长会" therefore
        // succeeds as soon as any view shows "明天上午九点开家长会", and the check before the first round
        // runs against "[]".
        for (int i = 0; i < 250 && !String.valueOf(texts(shown)).contains(text); i++) {
            Thread.sleep(20);
            // Runs the tasks posted to the main thread, such as delivered replies, before the
            // views are measured.
            shadowOf(Looper.getMainLooper()).idle();
            // Adapter views only create their rows during layout, so the root is measured and laid
            // out at a fixed 1080×4000. Without this the rows' text views would never exist; the
            // tall height lets many rows fit.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 4000);
            // Each round starts from an empty list, so the result reflects only the latest layout.
            shown.clear();
            collect(root, shown);
        }
        return shown;
    }

    /**
     * Depth-first pre-order walk, so the result lists views top to bottom in tree order. Every
     * `TextView` subclass (buttons, edit fields) counts, but only when `isShown()` is true, which
     * excludes children of hidden ancestors.
     */
    static void collect(View v, List<TextView> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Keeps the same order as the views, so an index found with `indexOf` in this list selects the
     * matching view.
     */
    public static List<String> texts(List<TextView> views) {
        List<String> out = new ArrayList<>();
        for (TextView t : views) {
            out.add(t.getText().toString());
        }
        return out;
    }

    /** The function grid's tile (its container) that shows the text, once the timeline shows it. */
    @SuppressWarnings("unchecked")
    public static View gridTile(android.app.Activity timeline, String text) throws Exception {
        // A one-element array, because the lambda below must assign the latest snapshot and
        // captured locals have to be effectively final.
        List<TextView>[] shown = new List[1];
        // The outer `Screens.waitFor` repeats the roughly 5-second inner wait until the limit of
        // 30000. Its `contains` needs a view whose whole text equals `text`, unlike the inner
        // substring test.
        assertTrue("grid: " + text, Screens.waitFor(() -> texts(shown[0] = waitFor(timeline.getWindow().getDecorView(), text)).contains(text), 30000));
        View tile = shown[0].get(texts(shown[0]).indexOf(text));
        // Precondition: the text sits inside a view with the `container` id. Otherwise the climb
        // reaches the view root, whose parent is not a View, and the cast throws.
        while (tile.getId() != com.ralvodor.wallet.R.id.container) {
            tile = (View) tile.getParent();
        }
        return tile;
    }

    @Test
    public void classTimelineShowsPostsUnderTheGridAndTheBabyTileOpensTheBabyList() throws Exception {
        ClassTimelineListActivity a = Robolectric.buildActivity(ClassTimelineListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassTimelineListActivity.class)).setup().get();
        // Built in memory with no backend call; only the `checkinClass` ids are what the screen's
        // requests and the baby list receive.
        Kindergarten k = new Kindergarten();
        k.name = "阳光幼儿园";
        k.detail.is_manager = 1;
        k.detail.managers = new ArrayList<>();
        Kindergarten.KindergartenClass clazz = new Kindergarten.KindergartenClass();
        clazz.className = "大一班";
        clazz.kindergarten = k;
        clazz.checkinClass = new CheckinClassBean();
        clazz.checkinClass.checkinid = "3001";
        clazz.checkinClass.classid = "3001";
        clazz.checkinClass.kindergartenid = "2001";
        clazz.checkinClass.classname = "大一班";
        k.classes.add(clazz);
        KindergartenListEvent event = new KindergartenListEvent();
        event.kindergarten = k;
        event.kindergartenClass = clazz;
        // Posted after `setup()`, so the already-created screen is the one that receives the
        // class.
        EventBus.post(new TabSwitchEvent(event));

        List<TextView> shown = waitFor(a.getWindow().getDecorView(), "家长会");
        List<String> texts = texts(shown);
        String all = texts.toString();
        assertTrue(all, all.contains("大一班"));
        // newest first: the meeting notice, then the lantern post
        assertTrue(all, all.indexOf("明天上午九点开家长会") < all.indexOf("今天的手工课"));
        // The grid's "宝宝" tile comes before the first post in tree order, which shows the grid
        // lies above the posts.
        assertTrue(all, all.indexOf("宝宝") < all.indexOf("明天上午九点开家长会"));

        // Exact-match lookup of the tile's label; the view is then climbed to its clickable
        // container, as in `gridTile`.
        View babyTile = shown.get(texts.indexOf("宝宝"));
        while (babyTile.getId() != com.ralvodor.wallet.R.id.container) {
            babyTile = (View) babyTile.getParent();
        }
        babyTile.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BabyListActivity.class.getName(), next.getComponent().getClassName());
        // The baby list receives the class id set on `checkinClass` above, "3001".
        assertEquals("3001", next.getStringExtra("classid"));
    }

    /**
     * Logs in and opens, as the drawer's tap does, the timeline of the teacher's kindergarten
     * (a null class) or of its first class.
     */
    /** Logs in; home opens the kindergarten's (or its first class's) timeline with its function grid. */
    public static android.app.Activity timelineFromHome(boolean ofClass) throws Exception {
        Screens.grantAll();
        android.app.Activity home = Screens.logIn();
        KindergartenListManager kindergartens = KindergartenListManager.getInstance();
        // The manager's current kindergarten is filled in after login, and the event below needs
        // it.
        assertTrue(Screens.waitFor(() -> kindergartens.currentKindergarten != null, 30000));
        KindergartenListEvent tapped = new KindergartenListEvent();
        // Type 2 is the event home answers by opening the timeline with its grid, as the e-card
        // test's notes describe.
        tapped.type = 2;
        tapped.kindergarten = kindergartens.currentKindergarten;
        // `false` leaves the class null, giving the kindergarten-wide timeline; `true` needs at
        // least one class in the list.
        tapped.kindergartenClass = ofClass ? tapped.kindergarten.classes.get(0) : null;
        // Drains launches home has already queued, so the next started Intent is the one this post
        // causes.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        EventBus.post(tapped);
        android.app.Activity timeline = Screens.open(Screens.nextStarted(home, 30000));
        Screens.pastTapGuard(); // home launched the timeline
        return timeline;
    }

    /**
     * Runs under `MyApplication` instead of the class's plain `Application`, because this path
     * goes through real login and home.
     */
    @Test
    @Config(application = MyApplication.class)
    public void aFeedAdOpensItsLink() throws Exception {
        android.app.Activity timeline = timelineFromHome(true);
        List<TextView> shown = waitFor(timeline.getWindow().getDecorView(), "暑期亲子阅读营开始报名");
        View ad = shown.get(texts(shown).indexOf("暑期亲子阅读营开始报名"));
        // The ad's click is handled on its whole row, so the climb goes up to the `timeline_item`
        // ancestor.
        while (ad.getId() != com.ralvodor.teacher.R.id.timeline_item) {
            ad = (View) ad.getParent();
        }
        ad.performClick();
        Intent next = Screens.nextStarted(timeline, 30000);
        assertEquals(WebviewAct.class.getName(), Screens.target(next));
        assertTrue(next.getStringExtra("weburl"), next.getStringExtra("weburl").endsWith("/h5/activity?id=2"));
    }

    /**
     * A colleague's card opens her posts in her class, where she has posted nothing. Offline, the
     * empty page shows the fail view; back online, its retry asks for her posts again.
     */
    @Test
    public void aPersonalTimelinesRetryAsksForItsPostsAgain() throws Exception {
        // The original handler is read from the server's private `routes` map, so the wrapper can
        // delegate to it and the `finally` block can restore it.
        Map<String, BackendServer.Handler> routes = ReflectionHelpers.getField(BackendServer.start(), "routes");
        BackendServer.Handler his = routes.get("/teacher_timeline_him");
        AtomicInteger asked = new AtomicInteger();
        // The wrapper counts each request and returns the original reply unchanged.
        BackendServer.start().route("/teacher_timeline_him", r -> {
            asked.incrementAndGet();
            return his.handle(r);
        });
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so that both the retry step and the `finally` block can restore the network.
        NetworkInfo online = cm.getActiveNetworkInfo();
        try {
            // Signs in directly over HTTP, without the login screen, and sends the token with the
            // client's later requests.
            JSONObject login = new JSONObject(UserSettingActTest.post(com.ralvodor.teacher.R.string.teacher_account_signin, "13800000000", "123456"));
            HttpClient.getInstance().addParam("accesstoken", login.getString("accesstoken"));
            android.app.Activity card = Robolectric.buildActivity(UserHomeShowAty.class, new Intent().putExtra("targetid", "10002")).setup().get();
            View root = card.getWindow().getDecorView();
            assertTrue(Screens.waitFor(() -> {
                root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, 1080, 4000);
                return root.findViewById(com.ralvodor.teacher.R.id.rel_item_publish) != null;
            }, 30000));
            // Going offline before the tap makes the timeline's first load fail, which shows the
            // fail view.
            shadowOf(cm).setActiveNetworkInfo(null);
            Screens.pastTapGuard();
            root.findViewById(com.ralvodor.teacher.R.id.rel_item_publish).performClick();
            android.app.Activity timeline = Screens.open(Screens.nextStarted(card, 30000));
            View fail = timeline.findViewById(com.ralvodor.teacher.R.id.ly_loading_fail);
            assertTrue(Screens.waitFor(() -> fail.getVisibility() == View.VISIBLE, 30000));

            shadowOf(cm).setActiveNetworkInfo(online);
            // The count is read after going back online and before the tap, so only requests made
            // by the retry raise it above `before`.
            int before = asked.get();
            fail.performClick();
            assertTrue(Screens.waitFor(() -> asked.get() > before, 30000));
        } finally {
            // The network and the original route handler are restored even if an assertion fails,
            // so later tests using the same server see the unwrapped route.
            shadowOf(cm).setActiveNetworkInfo(online);
            BackendServer.start().route("/teacher_timeline_him", his);
        }
    }
}
