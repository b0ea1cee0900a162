/*
 * Drives the baby-management screens against BackendServer on 127.0.0.1. setUp starts the server
 * and initialises HttpClient before each test, and later roster screens show whatever the server
 * then holds. Helpers read the list out of each screen's CusRelativeLayout, collect roster names,
 * create a baby with a direct HTTP call, and run the class picker. changeClass hands the picker's
 * result back to the baby screen by hand. The tests cover moves between 大一班 (3001) and 中二班 (3002),
 * server refusals that must leave a screen open, roster row layout, adding a parent and removing a
 * baby.
 */
package com.ralvodor.module.babymgmt.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.bean.BabyParentBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A class roster lists its babies; the user moves one to another class on the class picker,
 * and it leaves this roster and shows in the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BabyListActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so the server and HttpClient are ready before any screen is built
        // or endpoint called.
        BackendServer.start();
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    private static ListView list(android.app.Activity screen) {
        // Every screen here holds its list in the refreshListView field of the CusRelativeLayout
        // at rel_parent.
        return ((CusRelativeLayout) screen.findViewById(R.id.rel_parent)).refreshListView;
    }

    /** The names the roster shows, in order. */
    private static List<String> names(BabyListActivity roster) {
        ListView list = list(roster);
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        // Header and footer rows are skipped. With one header, two babies and one footer, the
        // count is 4 and i runs from 1 to 2. Each row is built fresh with a null convertView
        // before its tv_name is read.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            names.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    private static BabyListActivity roster(String classId) throws Exception {
        BabyListActivity roster = Robolectric.buildActivity(BabyListActivity.class,
                new Intent().putExtra("classid", classId).putExtra("kid", "2001")).setup().get();
        // The wait's result is not checked, so a roster still empty is returned anyway and the
        // caller's names check fails instead.
        Screens.waitFor(() -> !names(roster).isEmpty(), 30000);
        return roster;
    }

    /** A baby of its own in 中二班 (3002), with one parent; its id. */
    private static int newBaby(String name, String mobile) throws Exception {
        // Only the name is URL-encoded, as UTF-8. The \\A delimiter makes the Scanner return the
        // whole body as one token, which is parsed as JSON for babyid; a body without that key
        // throws JSONException.
        return new JSONObject(new Scanner(new URL("http://127.0.0.1:" + BackendServer.PORT + "/teacher_baby_addBaby?classid=3002&kid=2001&mobile="
                + mobile + "&name=" + URLEncoder.encode(name, "UTF-8")).openStream(), "UTF-8").useDelimiter("\\A").next()).getInt("babyid");
    }

    /** On the baby's screen, 管理 → 调班, picks the class on the picker and confirms it. */
    private static void changeClass(BabyInfoActivity baby, String className) throws Exception {
        Screens.pastTapGuard();
        ((CusRelativeLayout) baby.findViewById(R.id.rel_parent)).rightMostButton.performClick();
        // The 管理 menu is behind the layout's right-most button, and its 调班 entry must appear in
        // the latest dialog before it is searched for.
        assertTrue(Screens.waitFor(() -> Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "调班") != null, 30000));
        View entry = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "调班");
        // The 调班 text view may not be the clickable one, so the search climbs through parents to
        // the first view with a click listener.
        while (!entry.hasOnClickListeners()) {
            entry = (View) entry.getParent();
        }
        entry.performClick();
        Intent toPicker = shadowOf(baby).getNextStartedActivity();
        BabyClassSelActivity picker = (BabyClassSelActivity) Screens.open(toPicker);
        pickClass(picker, className);
        assertTrue(Screens.waitFor(picker::isFinishing, 30000));
        // The picker was built apart from the baby screen, so its result code and intent are
        // delivered by hand through receiveResult, matched to the intent that started it. The
        // second move in the first test relies on this delivery.
        shadowOf(baby).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** On the class picker, taps the class and confirms it. */
    private static void pickClass(BabyClassSelActivity picker, String className) throws Exception {
        ListView classes = list(picker);
        // Waits for more rows than headers plus one, footers included, before searching; the
        // wait's result is not checked.
        Screens.waitFor(() -> classes.getAdapter().getCount() > classes.getHeaderViewsCount() + 1, 30000);
        // Every row whose tvTitle equals className is tapped on a newly built view for that
        // position, and rows without a tvTitle are skipped.
        for (int i = classes.getHeaderViewsCount(); i < classes.getAdapter().getCount(); i++) {
            TextView row = (TextView) classes.getAdapter().getView(i, null, classes).findViewById(R.id.tvTitle);
            if (row != null && className.contentEquals(row.getText())) {
                classes.getAdapter().getView(i, null, classes).performClick();
            }
        }
        picker.findViewById(R.id.btn_right_most).performClick();
    }

    @Test
    public void babyMovedToAnotherClassAndBackFromItsScreenIsBackInItsFirstClass() throws Exception {
        int id = newBaby("小芳", "13900004444");
        BabyInfoActivity baby = Robolectric.buildActivity(BabyInfoActivity.class, new Intent().putExtra("classid", "3002")
                .putExtra("kindergartenid", "2001").putExtra("babymgmt_baby_id", id).putExtra("checkinid", "3002")).setup().get();
        ListView parents = list(baby);
        // At least one parent row beyond headers and footers means the baby has loaded before 管理
        // is opened.
        assertTrue(Screens.waitFor(() -> parents.getAdapter().getCount() > parents.getHeaderViewsCount() + parents.getFooterViewsCount(), 30000));
        changeClass(baby, "大一班");
        // Each roster check builds a new BabyListActivity, so it shows the server's state after
        // the move.
        assertTrue(names(roster("3001")).contains("小芳"));
        // the picker now starts from 大一班, so 中二班 is a move, not the class she is already in
        changeClass(baby, "中二班");
        assertTrue(names(roster("3002")).contains("小芳"));
    }

    @Test
    public void classChangeTheServerRefusesLeavesThePickerOpen() throws Exception {
        int id = newBaby("小军", "13900006666");
        BabyClassSelActivity picker = Robolectric.buildActivity(BabyClassSelActivity.class, new Intent().putExtra("classid", "3002")
                .putExtra("kindergartenid", "2001").putExtra("babymgmt_baby_id", id)).setup().get();
        ListView classes = list(picker);
        assertTrue(Screens.waitFor(() -> classes.getAdapter().getCount() > classes.getHeaderViewsCount() + 1, 30000));
        // meanwhile another teacher removes 小军, so the server refuses to move him
        new URL("http://127.0.0.1:" + BackendServer.PORT + "/teacher_baby_removeBaby?babyid=" + id).openStream().close();
        // The baby is removed after the picker has loaded its classes, so the list still shows and
        // only the confirm meets the refusal.
        pickClass(picker, "大一班");
        // The picker must still be open after 5000 ms, and the latest toast, or none at all, must
        // not be 调班成功.
        assertFalse(Screens.waitFor(picker::isFinishing, 5000));
        assertFalse("调班成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void parentRemovalTheServerRefusesLeavesTheScreenOpen() throws Exception {
        int id = newBaby("小亮", "13900005555");
        BabyParentBean.InfoBean parent = new BabyParentBean.InfoBean();
        parent.name = "小亮家长";
        parent.mobile = "13900005555";
        ArrayList<BabyParentBean.InfoBean> parents = new ArrayList<>();
        parents.add(parent);
        RmParentActivity remove = Robolectric.buildActivity(RmParentActivity.class, new Intent().putExtra("classid", "3002")
                .putExtra("kindergartenid", "2001").putExtra("babymgmt_baby_id", id).putParcelableArrayListExtra("intent_multi_bean", parents)).setup().get();
        // meanwhile another teacher removes 小亮, so the server refuses to remove his parent
        new URL("http://127.0.0.1:" + BackendServer.PORT + "/teacher_baby_removeBaby?babyid=" + id).openStream().close();
        ListView rows = list(remove);
        // Taps the first row after the headers, which is the single parent from intent_multi_bean,
        // then confirms with btn_right_most.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).performClick();
        remove.findViewById(R.id.btn_right_most).performClick();
        // The dialog's confirm button is found by the Integer tag 1.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        assertFalse(Screens.waitFor(remove::isFinishing, 5000));
        assertFalse("移除成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void movedBabyChangesRoster() throws Exception {
        BabyListActivity first = roster("3001");
        assertEquals("[小明, 小红]", names(first).toString());
        // a row lays avatar, name and parent count side by side, at a usable height; the loading
        // dot is not left spinning (and so drawn) once the roster has loaded
        View baby = list(first).getAdapter().getView(list(first).getHeaderViewsCount(), null, list(first));
        // Measures at exactly 720 px wide with no height limit, then lays out at the measured
        // size, so positions and widths can be compared.
        baby.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        baby.layout(0, 0, 720, baby.getMeasuredHeight());
        View avatar = baby.findViewById(R.id.iv_avater), name = baby.findViewById(R.id.tv_name), count = baby.findViewById(R.id.tv_status);
        // The bound is 48 dp in pixels: at density 1.0 it is 48 px, and at 2.0 it is 96 px.
        assertTrue(baby.getHeight() >= 48 * baby.getResources().getDisplayMetrics().density);
        assertTrue(avatar.getRight() <= name.getLeft() && name.getRight() <= count.getLeft() && count.getWidth() > 0);
        assertEquals(null, ((CusRelativeLayout) first.findViewById(R.id.rel_parent)).loadingView.getAnimation());

        // Baby 4001 is 小明 in 3001. After the move, the 3001 roster must drop him and the 3002
        // roster must list him.
        BabyClassSelActivity picker = Robolectric.buildActivity(BabyClassSelActivity.class, new Intent()
                .putExtra("classid", "3001").putExtra("kindergartenid", "2001")
                .putExtra("babymgmt_baby_id", 4001)).setup().get();
        ListView classes = list(picker);
        Screens.waitFor(() -> classes.getAdapter().getCount() > classes.getHeaderViewsCount() + 1, 30000);
        for (int i = classes.getHeaderViewsCount(); i < classes.getAdapter().getCount(); i++) {
            TextView row = (TextView) classes.getAdapter().getView(i, null, classes).findViewById(R.id.tvTitle);
            if (row != null && "中二班".contentEquals(row.getText())) {
                classes.getAdapter().getView(i, null, classes).performClick();
            }
        }
        picker.findViewById(R.id.btn_right_most).performClick();
        Screens.waitFor(picker::isFinishing, 30000);
        assertTrue(picker.isFinishing());
        // The chosen class name comes back in the result intent under INTENT_SEL_CLASS_NAME.
        assertEquals("中二班", shadowOf(picker).getResultIntent().getStringExtra(BabyClassSelActivity.INTENT_SEL_CLASS_NAME));

        assertEquals("[小红]", names(roster("3001")).toString());
        assertTrue(names(roster("3002")).contains("小明"));
    }
    @Test
    public void addedParentShowsOnTheBabyScreen() throws Exception {
        BabyInfoActivity baby = Robolectric.buildActivity(BabyInfoActivity.class, new Intent()
                .putExtra("classid", "3001").putExtra("kindergartenid", "2001").putExtra("babymgmt_baby_id", 4001)).setup().get();
        ListView parents = list(baby);
        Screens.waitFor(() -> parents.getAdapter().getCount() > parents.getHeaderViewsCount() + parents.getFooterViewsCount(), 30000);
        // Counts rows with headers and footers, as the baseline for the one row the new parent
        // adds.
        int before = parents.getAdapter().getCount();
        assertTrue(Screens.texts(parents).contains("（未登录）")); // 小明妈妈 has not logged in yet
        assertEquals("添加家长", ((TextView) baby.findViewById(R.id.btn_add_parent)).getText().toString());
        baby.findViewById(R.id.btn_add_parent).performClick();
        AddParentActivity add = (AddParentActivity) Screens.open(shadowOf(baby).getNextStartedActivity());
        Screens.pastTapGuard();
        TextView role = add.findViewById(R.id.tv_parent_iden); // a row that asks for the role, not a 0-wide view
        assertTrue(role.getWidth() > 0 && "请选择家长身份".contentEquals(role.getHint()));
        add.findViewById(R.id.tv_parent_iden).performClick(); // the role picker answers 爷爷
        // The role picker started by the tap is never built, so it is answered by hand with
        // RESULT_OK and role_parent_item 爷爷.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("role_parent_item", "爷爷"));
        ((android.widget.EditText) add.findViewById(R.id.tv_phone)).setText("13900003333");
        // The confirm button is looked up inside title_bar, so a btn_right_most elsewhere in the
        // screen is not picked.
        add.findViewById(R.id.title_bar).findViewById(R.id.btn_right_most).performClick();
        // the baby screen reloads its parents once the parent is added
        assertTrue(Screens.waitFor(() -> parents.getAdapter().getCount() == before + 1, 30000));

        // 小刚's screen, 管理 → 移除宝宝, confirmed: it closes on 移除成功 without reloading the removed baby
        BabyInfoActivity gang = Robolectric.buildActivity(BabyInfoActivity.class, new Intent().putExtra("classid", "3002")
                .putExtra("kindergartenid", "2001").putExtra("babymgmt_baby_id", 4003).putExtra("checkinid", "3002")).setup().get();
        // 小刚's name showing anywhere in the window means the baby has loaded before the menu
        // opens.
        assertTrue(Screens.waitFor(() -> Screens.texts(gang.getWindow().getDecorView()).contains("小刚"), 30000));
        ((CusRelativeLayout) gang.findViewById(R.id.rel_parent)).rightMostButton.performClick();
        assertTrue(Screens.waitFor(() -> Screens.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("移除宝宝"), 30000));
        View remove = Screens.find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "移除宝宝");
        // This is the same climb as in changeClass, from the 移除宝宝 text to its first ancestor with
        // a click listener.
        while (!remove.hasOnClickListeners()) {
            remove = (View) remove.getParent();
        }
        remove.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        assertTrue(Screens.waitFor(gang::isFinishing, 30000));
        // Lets queued work run after the screen finishes, before the toast and the name view are
        // read.
        Screens.idle(2000);
        assertEquals("移除成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        View name = gang.findViewById(R.id.tv_baby_name); // not blanked to reload a baby that is gone
        assertTrue(name != null && name.isShown());
    }
}
