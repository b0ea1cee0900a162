package com.ralvodor.teacher.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.teacher.activity.webview.WebviewAct;
import com.ralvodor.util.ProtocolRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A manager's kindergarten "dynamic" report (style 7) lists the kindergarten's posts; a row's
 * 同步 puts the post on the kindergarten's website, and the report opened again shows it synced.
 * The menu report (style 11) lists them too, adds one to the website, and opens a post as the
 * manager's (her class's check-in). A replier's name in the report opens that replier's profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClassResultListActivityTest {

    /**
     * Class.forName initialises MyApplication's class, running its static initialisers, without
     * creating an application object.
     */
    @Before
    public void setUp() throws Exception {
        // Glide's tag id is set as in the app, by MyApplication before any image loads
        Class.forName(MyApplication.class.getName());
        // The server must be listening before any request the screens send.
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    @Test
    public void dynamicReportListsTheKindergartensPosts() throws Exception {
        // Style 7 with a classInfo bean for class 3001 of kindergarten 2001 selects the dynamic
        // report.
        CheckinClassBean kindergarten = new CheckinClassBean();
        kindergarten.checkinid = "3001";
        kindergarten.kindergartenid = "2001";
        kindergarten.kindergartenname = "阳光幼儿园";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassResultListActivity.class)
                .putExtra("style", 7).putExtra("classInfo", kindergarten);
        ClassResultListActivity a = Robolectric.buildActivity(ClassResultListActivity.class, intent).setup().get();

        List<TextView> shown = ClassTimelineListActivityTest.waitFor(a.getWindow().getDecorView(), "家长会");
        String all = ClassTimelineListActivityTest.texts(shown).toString();
        assertTrue(all, all.contains(a.getString(com.ralvodor.teacher.R.string.home_oper3)));
        // The 家长会 post must come before the 手工课 one; a missing 手工课 text makes indexOf return -1
        // and fails the check.
        assertTrue(all, all.indexOf("明天上午九点开家长会") < all.indexOf("今天的手工课"));
    }

    @Test
    public void aReplierNameOpensTheReplierProfile() throws Exception {
        ClassResultListActivity a = replyToNewPostAndOpenReport("ok");

        // The reply line starts with the replier's name; characters 0 to 3 of it are 李老师, and the
        // first ClickableSpan over them is invoked directly instead of through a touch.
        TextView reply = ClassTimelineListActivityTest.waitFor(a.getWindow().getDecorView(), "李老师").stream()
                .filter(t -> t.getText().toString().startsWith("李老师")).findFirst().get();
        ((android.text.Spanned) reply.getText()).getSpans(0, 3, android.text.style.ClickableSpan.class)[0].onClick(reply);
        // The profile screen is recognised by the name it is handed in INTENT_USER_NAME.
        assertEquals("李老师", Screens.nextStarted(a, 30000).getStringExtra("INTENT_USER_NAME"));
    }

    @Test
    @Config(application = MyApplication.class)
    public void aReplyLinkOpensFromTheReplyMenu() throws Exception {
        ClassResultListActivity a = replyToNewPostAndOpenReport("看 http://example.com/lantern");

        TextView reply = ClassTimelineListActivityTest.waitFor(a.getWindow().getDecorView(), "example.com/lantern").stream()
                .filter(t -> t.getText().toString().contains("example.com/lantern")).findFirst().get();
        android.text.Spanned text = (android.text.Spanned) reply.getText();
        // Only spans that reach the text's last character are taken, which sit on the link at the
        // end of the reply; the last of them is clicked.
        android.text.style.ClickableSpan[] spans = text.getSpans(text.length() - 1, text.length(), android.text.style.ClickableSpan.class);
        spans[spans.length - 1].onClick(reply);
        // A short idle lets the dialog from the span's click appear; the option is then tapped
        // through the parent of its label.
        Screens.idle(100);
        View menu = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) Screens.find(menu, a.getString(R.string.webview_openurl)).getParent()).performClick();
        Intent next = Screens.nextStarted(a, 30000);
        assertEquals(WebviewAct.class.getName(), Screens.target(next));
        // The URL opened is exactly the one in the reply, passed as weburl.
        assertEquals("http://example.com/lantern", next.getStringExtra("weburl"));
    }

    @Test
    @Config(application = MyApplication.class)
    public void menuReportListsTheKindergartensRecipes() throws Exception {
        // a recipe (style 4) published to a class of kindergarten 2001, as the publish screen sends it
        String add = "http://127.0.0.1:" + BackendServer.PORT + "/teacher_timelineadd?style=4&checkinid="
                + com.ralvodor.backend.Seed.classes.get(0).checkinid + "&content=" + java.net.URLEncoder.encode("周一午餐：米饭、番茄炒蛋", "UTF-8");
        // Opening and closing the stream is enough to send the GET; the post goes to the first
        // seeded class with style=4 and its URL-encoded content.
        new java.net.URL(add).openStream().close();
        // Screens.open starts the intent that ProtocolRouter builds for the menu link of
        // kindergarten 2001 with fn=recipe.
        Activity report = Screens.open(ProtocolRouter.createIntent(RuntimeEnvironment.getApplication(), "ibeiliao://menu?id=2001&fn=recipe"));
        String all = ClassTimelineListActivityTest.texts(ClassTimelineListActivityTest.waitFor(report.getWindow().getDecorView(), "周一午餐")).toString();
        assertTrue(all, all.contains("周一午餐：米饭、番茄炒蛋"));
        // The report's title must be the meal plan string.
        assertEquals(report.getString(R.string.timeline_mealPlan), ((TextView) report.findViewById(R.id.textClassName)).getText().toString());
    }

    /** 李老师 replies to a new post of the kindergarten; its dynamic report (style 7) opens. */
    private static ClassResultListActivity replyToNewPostAndOpenReport(String reply) throws Exception {
        String base = "http://127.0.0.1:" + BackendServer.PORT;
        String added = new java.util.Scanner(new java.net.URL(base + "/teacher_timelineadd?content=lunch&checkinid="
                + com.ralvodor.backend.Seed.classes.get(0).checkinid).openStream()).useDelimiter("\\A").next();
        // The Scanner with \A reads the whole reply; (?s) lets .* cross line breaks, so a body
        // containing "timelineid":"105" becomes 105. Without a match, replaceAll leaves the body
        // unchanged and the reply URL below carries it.
        String timelineid = added.replaceAll("(?s).*\"timelineid\":\"(\\d+)\".*", "$1");
        // Sends the reply as openid 10002 to that post, URL-encoding its text so that spaces and
        // links survive the query string.
        new java.net.URL(base + "/teacher_timelinereply?openid=10002&timelineid=" + timelineid + "&content="
                + java.net.URLEncoder.encode(reply, "UTF-8")).openStream().close();
        // This classInfo carries no kindergartenname, unlike the one built in the first test.
        CheckinClassBean kindergarten = new CheckinClassBean();
        kindergarten.checkinid = "3001";
        kindergarten.kindergartenid = "2001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassResultListActivity.class)
                .putExtra("style", 7).putExtra("classInfo", kindergarten);
        return Robolectric.buildActivity(ClassResultListActivity.class, intent).setup().get();
    }

    /** The dynamic report that the app's link opens from home. */
    private static Activity openDynamicReport(Activity home) throws Exception {
        // The returned intent is not used; the report is taken from the next activity started from
        // home, which the following line waits for.
        ProtocolRouter.createIntent(home, "ibeiliao://dynamic?id=2001");
        Activity report = Screens.open(Screens.nextStarted(home, 30000));
        assertEquals(ClassResultListActivity.class, report.getClass());
        return report;
    }

    @Test
    @Config(application = MyApplication.class)
    public void syncPutsAPostOnTheWebsite() throws Exception {
        Screens.grantAll();
        Activity home = Screens.logIn();
        Activity report = openDynamicReport(home);
        String sync = report.getString(R.string.timelineWebSync);
        List<TextView> shown = ClassTimelineListActivityTest.waitFor(report.getWindow().getDecorView(), sync);
        // indexOf over the texts gives the position of the sync label, and the same index picks
        // its TextView from shown.
        View button = shown.get(ClassTimelineListActivityTest.texts(shown).indexOf(sync));
        // Climbs from the label to text_chatlist_manager, the view that receives the click.
        while (button.getId() != R.id.text_chatlist_manager) {
            button = (View) button.getParent();
        }
        button.performClick();
        String cancel = report.getString(R.string.timelineWebSyncCancel);
        // After the click the label changes to the cancel text; if it does not, the first argument
        // lists the screen's texts.
        assertTrue(Screens.texts(report.getWindow().getDecorView()),
                ClassTimelineListActivityTest.texts(ClassTimelineListActivityTest.waitFor(report.getWindow().getDecorView(), cancel)).contains(cancel));
        // Opening the report afresh and still seeing the cancel label shows that the sync was kept
        // by the server, not only drawn on the old screen.
        assertTrue(ClassTimelineListActivityTest.texts(ClassTimelineListActivityTest.waitFor(
                openDynamicReport(home).getWindow().getDecorView(), cancel)).contains(cancel));

        // the menu report (the app's "dynomenu" link, style 11): the kindergarten's posts but its own news
        Screens.idle(900);
        // As in openDynamicReport, the activity for the dynomenu link is read from home's next
        // started intent.
        ProtocolRouter.createIntent(home, "ibeiliao://dynomenu?id=2001");
        Activity menu = Screens.open(Screens.nextStarted(home, 30000));
        assertEquals(ClassResultListActivity.class, menu.getClass());
        List<TextView> rows = ClassTimelineListActivityTest.waitFor(menu.getWindow().getDecorView(), "家长会");
        assertTrue(ClassTimelineListActivityTest.texts(rows).toString(), ClassTimelineListActivityTest.texts(rows).contains("今天的手工课，小朋友们做了灯笼。"));
        View lantern = rows.get(ClassTimelineListActivityTest.texts(rows).indexOf("今天的手工课，小朋友们做了灯笼。"));
        // Climbs from the post's text to its timeline_item; the add label is then searched in that
        // item's parent, the whole row.
        while (lantern.getId() != R.id.timeline_item) {
            lantern = (View) lantern.getParent();
        }
        // the manager adds that post to the website from the menu report too
        View row = (View) lantern.getParent();
        View addButton = Screens.find(row, report.getString(R.string.timelineWebAdd));
        while (addButton.getId() != R.id.text_chatlist_manager) {
            addButton = (View) addButton.getParent();
        }
        // pastTapGuard precedes each tap on the menu report.
        Screens.pastTapGuard();
        addButton.performClick();
        // Success is the add label in that row turning into the timelineWebDel label.
        assertTrue(Screens.waitFor(() -> Screens.find(row, report.getString(R.string.timelineWebDel)) != null, 30000));
        // the post opened from the report is the manager's, in her class of the kindergarten
        Screens.pastTapGuard();
        lantern.performClick();
        Intent toDetail = Screens.nextStarted(menu, 30000);
        assertEquals(ClassChatDetailActivity.class.getName(), Screens.target(toDetail));
        // The detail screen gets class 3001 as classInfo, the same class id the other tests build
        // by hand.
        assertEquals("3001", ((CheckinClassBean) toDetail.getParcelableExtra("classInfo")).checkinid);
    }
}
