package com.ralvodor.module.beiliao_point.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.fragment.mine.MineFragment;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.view.dialog.ConfirmDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * From the Mine tab the teacher opens the points screen, sees the balance the backend holds
 * and the reward products, and exchanges a product: the backend's balance drops by its cost.
 */
@RunWith(RobolectricTestRunner.class)
public class BeiliaoPointActivityTest {

    @Test
    public void exchangeFromThePointsScreenLowersTheBalance() throws Exception {
        Activity points = openPoints();
        int held = DiscoverRoutes.rewards.get("10001");
        assertTrue(Screens.waitFor(() -> points.findViewById(R.id.tv_beimiao_amount) != null, 30000));
        TextView amount = points.findViewById(R.id.tv_beimiao_amount);
        assertTrue(Screens.waitFor(() -> String.valueOf(held).equals(amount.getText().toString()), 30000));
        assertTrue(Screens.waitFor(() -> Screens.texts(points.getWindow().getDecorView()).contains("儿童绘本一套\n150"), 30000));

        ListView list = points.findViewById(R.id.lv_gift);
        list.findViewById(R.id.tv_exchange).performClick();
        ConfirmDialog confirm = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定用150积分兑换儿童绘本一套吗？", confirm.contentView.getText().toString());
        confirm.rightButton.performClick();
        assertTrue(Screens.waitFor(() -> String.valueOf(held - 150).equals(amount.getText().toString()), 30000));
        assertEquals(Integer.valueOf(held - 150), DiscoverRoutes.rewards.get("10001"));
    }

    /** Logs in and opens the points screen from the Mine tab, as the teacher does. */
    public static Activity openPoints() throws Exception {
        BackendServer.start();
        Screens.grantAll();
        FragmentActivity home = (FragmentActivity) Screens.logIn();
        tap(mineTab(home).findViewById(R.id.layout_credit));
        return Screens.open(nextTo(home, BeiliaoPointActivity.class));
    }

    /** Taps home's 我的 tab and waits for the Mine tab's view. */
    public static View mineTab(FragmentActivity home) throws Exception {
        home.findViewById(R.id.rel_tab4).performClick();
        View[] mine = new View[1];
        assertTrue(Screens.waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f instanceof MineFragment) {
                    mine[0] = f.getView();
                }
            }
            return mine[0] != null;
        }, 30000));
        return mine[0];
    }

    /** A user's tap, a moment after the last screen opened (ActivityLauncher drops starts 500 ms apart). */
    public static void tap(View v) throws Exception {
        Screens.idle(600);
        v.performClick();
    }

    /** The next start of the given screen (starts of other screens before it are passed over). */
    public static Intent nextTo(Activity from, Class<?> screen) throws Exception {
        Intent next;
        do {
            next = Screens.nextStarted(from, 30000);
            assertNotNull(next);
        } while (!screen.getName().equals(Screens.target(next)));
        return next;
    }

    /**
     * Leaving the points screen: its onDestroy recycles the header, whose background is a colour.
     * Without the app's MyApplication, whose tracker thread would outlive this test into the next.
     */
    @Test
    @org.robolectric.annotation.Config(application = android.app.Application.class)
    public void leavingThePointsScreenDoesNotCrash() {
        com.ralvodor.http.HttpClient.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication(), false);
        org.robolectric.Robolectric.buildActivity(BeiliaoPointActivity.class).setup().pause().stop().destroy();
    }
}
