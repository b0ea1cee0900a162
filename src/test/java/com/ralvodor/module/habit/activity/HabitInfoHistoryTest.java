/*
 * Follows a running habit from its list to the babies' check-ins, then its history, then the past
 * cycle's report. Each hop takes the intent the previous screen started and builds it into a live
 * activity with next(). Layout checks compare view positions in the window. The report's share
 * button must save a picture under beiliao/picture whose bottom-right pixel is white, and then
 * show the share board. pastCycleDay gives the date in the report title from the first finished
 * task in DiscoverRoutes.
 */
package com.ralvodor.module.habit.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.http.HttpClient;
import com.ralvodor.teacher.R;
import com.ralvodor.teacher.Screens;
import com.ralvodor.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import app.prefs.PrefsHelper;

import java.io.File;

import static com.ralvodor.module.habit.activity.HabitPublishFlowTest.await;
import static com.ralvodor.teacher.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A running habit of the list shows each baby's check-ins; its history lists the past cycle,
 * whose report names the babies with their days; 保存分享 saves the report as a picture, its rows
 * on white, and offers it on the share board.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HabitInfoHistoryTest {

    @Before
    public void setUp() {
        BackendServer.start();
        DiscoverRoutes.reset();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.init(app);
        // Written synchronously, so the value is stored before any screen reads it.
        PrefsHelper.putBooleanSync("GOOD_HABIT_GUIDE_HAS_SHOW", true);
        HttpClient.getInstance().init(app, false);
    }

    /**
     * Consumes the activity started most recently by the given screen, asserts its class, and
     * creates it through the full lifecycle.
     */
    static Activity next(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void runningHabitThenPastCycleReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The list reads the check-in id from the "checkinid" string extra.
        final Activity list = Robolectric.buildActivity(HabitListAty.class,
                new Intent(app, HabitListAty.class).putExtra("checkinid", "3001")).setup().get();
        await(() -> find(list.getWindow().getDecorView(), "按时睡觉") != null);
        ((View) find(list.getWindow().getDecorView(), "按时睡觉").getParent()).performClick();

        final Activity info = next(list, HabitInfoActivity.class);
        final ExpandableListView babies = find(info.getWindow().getDecorView(), ExpandableListView.class);
        // The first child view is inflated on its own from the adapter, so the wait does not
        // depend on the group being expanded or laid out.
        await(() -> babies.getExpandableListAdapter() != null && babies.getExpandableListAdapter().getGroupCount() > 0
                && find(babies.getExpandableListAdapter().getChildView(0, 0, false, null, babies), "小明") != null);

        // the list's header ends above where showEmpty puts its tip (160 dp down the screen)
        View day = info.findViewById(R.id.tv_info_day), screen = (View) info.findViewById(R.id.rel_parent).getParent();
        // Both positions are window coordinates, so the day text's bottom is compared with the
        // screen's top plus 160 dp.
        int[] dayAt = new int[2], screenAt = new int[2];
        day.getLocationInWindow(dayAt);
        screen.getLocationInWindow(screenAt);
        assertTrue(dayAt[1] + day.getHeight() <= screenAt[1] + com.ralvodor.util.DensityUtil.dip2px(info, 160.0F));
        // 打卡记录 sits at the title's right, clear of 返回
        assertTrue(info.findViewById(com.ralvodor.wallet.R.id.btn_right).getLeft() > info.findViewById(com.ralvodor.wallet.R.id.btn_back).getRight());
        info.findViewById(com.ralvodor.wallet.R.id.btn_right).performClick();
        final Activity history = next(info, HabitHistoryReportActivity.class);
        // The title joins the habit name, the past cycle's date from pastCycleDay and the fixed
        // words.
        await(() -> find(history.getWindow().getDecorView(), "按时睡觉 " + pastCycleDay() + "任务完成报告") != null);
        ((View) find(history.getWindow().getDecorView(), "按时睡觉 " + pastCycleDay() + "任务完成报告").getParent()).performClick();

        final Activity report = next(history, HabitHistoryReportDetailActivity.class);
        await(() -> find(report.getWindow().getDecorView(), "小红") != null);

        // storage as on a device, with the folder the app makes at its start
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Called for the folder the app creates, so the saved picture has a place under external
        // storage.
        FileUtils.getAppDir();
        Screens.idle(1000);
        report.findViewById(R.id.ll_detail_share).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("朋友圈"));
        // The picture is taken from the first file in beiliao/picture. An empty or missing folder
        // would make this line throw.
        File saved = new File(Environment.getExternalStorageDirectory(), "beiliao/picture").listFiles()[0];
        Bitmap picture = BitmapFactory.decodeFile(saved.getPath());
        // The bottom-right corner lies outside the rows' content, so white there shows the rows
        // are drawn on white.
        assertEquals(Color.WHITE, picture.getPixel(picture.getWidth() - 1, picture.getHeight() - 1));
    }

    /**
     * Formats the start of the first finished task as month and day in the China locale. It
     * returns null when no task is finished, and the titles built from it then contain "null".
     */
    static String pastCycleDay() {
        for (DiscoverRoutes.Task t : DiscoverRoutes.tasks) {
            if (t.finished) {
                return new java.text.SimpleDateFormat("MM月dd日", java.util.Locale.CHINA).format(new java.util.Date(t.start));
            }
        }
        return null;
    }
}
