/*
 * Launches SimpleCheckActivity through its static startActivityForResult from a plain Activity,
 * takes the recorded Intent and builds the screen from it. It then acts out taps by asking the
 * list's adapter for a row view and clicking that view. The finished screen's result code and its
 * INTENT_BEEN extra show what was picked. Row indices skip the list's header views, so row 0 is
 * the first bean.
 */
package com.ralvodor.sharelibrary.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.teacher.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A screen lets the user pick from a list through the shared check screen: one tap returns
 * the item (single choice); with several allowed, a ticked row's mark differs from an unticked
 * one's and the checked items come back on confirm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleCheckActivityTest {

    /**
     * A fresh list on each call with three unchecked beans; their order fixes the mapping of rows
     * to names: row 1 is 中二班 and row 2 is 小三班.
     */
    private static ArrayList<SimpleCheckActivity.SimpleCheckBean> classes() {
        return new ArrayList<>(Arrays.asList(
                new SimpleCheckActivity.SimpleCheckBean("3001", "大一班", null, false),
                new SimpleCheckActivity.SimpleCheckBean("3002", "中二班", null, false),
                new SimpleCheckActivity.SimpleCheckBean("3003", "小三班", null, false)));
    }

    private SimpleCheckActivity open(SimpleCheckActivity.TYPE type) throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        Screens.pastTapGuard(); // the test before's launch
        // Title 选择班级 and request code 5; the shadow records the Intent instead of starting
        // anything, so the screen is then built by hand from it.
        SimpleCheckActivity.startActivityForResult(caller, "选择班级", type, classes(), 5);
        Intent started = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(SimpleCheckActivity.class, started).setup().get();
    }

    /**
     * Builds the row's view from the adapter with no convertView and clicks it, adding the header
     * count so row 0 is the first bean.
     */
    private void tap(SimpleCheckActivity screen, int row) {
        ListView list = ((CusRelativeLayout) screen.findViewById(R.id.rel_content)).refreshListView;
        list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).performClick();
    }

    /** The colour the row's check mark shows in its present state. */
    private int mark(SimpleCheckActivity screen, int row) {
        ListView list = ((CusRelativeLayout) screen.findViewById(R.id.rel_content)).refreshListView;
        ImageView check = (ImageView) list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(R.id.iv_check);
        // getCurrent picks the drawable for the image's present state, and its solid colour is
        // what gets compared, so a ticked and an unticked row must differ in colour.
        return ((GradientDrawable) check.getDrawable().getCurrent()).getColor().getDefaultColor();
    }

    @Test
    public void oneTapPicksInSingleChoice() throws Exception {
        // In single mode, one tap on row 1 finishes the screen with RESULT_OK and returns that
        // bean itself (中二班) as INTENT_BEEN.
        SimpleCheckActivity single = open(SimpleCheckActivity.TYPE.single);
        tap(single, 1);
        ShadowActivity shadow = shadowOf(single);
        assertTrue(single.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        SimpleCheckActivity.SimpleCheckBean picked = (SimpleCheckActivity.SimpleCheckBean)
                shadow.getResultIntent().getSerializableExtra(SimpleCheckActivity.INTENT_BEEN);
        assertEquals("中二班", picked.name);
    }

    @Test
    public void checkedItemsComeBackOnConfirm() throws Exception {
        SimpleCheckActivity multiple = open(SimpleCheckActivity.TYPE.multiple);
        tap(multiple, 0);
        // the ticked row's mark looks unlike an unticked one's
        assertNotEquals(mark(multiple, 0), mark(multiple, 1));
        // Rows 0 and 2 are ticked, and confirming with btn_right_most returns a list of the two,
        // whose index 1 holds 小三班, the second ticked row.
        tap(multiple, 2);
        multiple.findViewById(R.id.btn_right_most).performClick();
        ArrayList<?> checked = (ArrayList<?>) shadowOf(multiple).getResultIntent()
                .getSerializableExtra(SimpleCheckActivity.INTENT_BEEN);
        assertEquals(2, checked.size());
        assertEquals("小三班", ((SimpleCheckActivity.SimpleCheckBean) checked.get(1)).name);
    }
}
