/*
 * Checks the habit models and presenters against the local backend, with no activity involved. The
 * Screen stub stands in for three view interfaces at once and keeps whatever they were shown. Each
 * test fires an asynchronous request, polls until a stub field or Loaded holder is filled, and
 * then compares the result with the backend's seeded data. The first test covers the centre, the
 * ranking, the kindergarten weekly report and the class weekly report. The second covers a past
 * cycle's detail and a class the backend doesn't know, which must reach the retry view.
 */
package com.ralvodor.module.habit.presenter;

import android.app.Application;
import android.widget.LinearLayout;

import com.ralvodor.backend.BackendServer;
import com.ralvodor.backend.DiscoverRoutes;
import com.ralvodor.bean.ClassWeeklyReportBean;
import com.ralvodor.bean.GoodHaabitCenterBean;
import com.ralvodor.bean.HabitHistoryReportDetailBean;
import com.ralvodor.bean.WeeklyRankingBean;
import com.ralvodor.bean.WeeklyReportBean;
import com.ralvodor.http.HttpClient;
import com.ralvodor.module.habit.adapter.WeeklyReportAdapter;
import com.ralvodor.module.habit.callback.GoodHabitCenterCallback;
import com.ralvodor.module.habit.callback.WeeklyRankingCallback;
import com.ralvodor.module.habit.model.GoodHabitCenterModel;
import com.ralvodor.module.habit.model.WeeklyRankingModel;
import com.ralvodor.module.habit.view.ClassWeeklyReportView;
import com.ralvodor.module.habit.view.HabitHistoryDetailView;
import com.ralvodor.module.habit.view.WeeklyReportView;
import com.ralvodor.teacher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.Callable;
import com.ralvodor.teacher.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The habit presenters and models against the backend: the kindergarten's
 * habit centre, its weekly report, a habit's class ranking and a class's weekly report follow the
 * running task and its check-ins; a past cycle's report lists who took part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WeeklyReportPresenterTest {

    /**
     * One object serves both report presenters and the history presenter, so a single await can
     * watch fields filled by different presenters.
     */
    static class Screen implements WeeklyReportView, ClassWeeklyReportView, HabitHistoryDetailView {
        List<WeeklyReportBean.WeeklyReport> weeks;
        List<ClassWeeklyReportBean.ClassWeeklyReport> classWeeks;
        HabitHistoryReportDetailBean detail;
        boolean retry;

        /**
         * Both report views share this method, so the first element's type decides the field. An
         * empty list of either kind lands in classWeeks.
         */
        public void showWeeklyReportList(List list) {
            if (!list.isEmpty() && list.get(0) instanceof WeeklyReportBean.WeeklyReport) {
                weeks = list;
            } else {
                classWeeks = list;
            }
        }
        public void showHabitHistoryDetailReportList(HabitHistoryReportDetailBean bean) { detail = bean; }
        public void isClickCanShare(boolean can) { }
        public void onFailLoadView() { }
        public void showLoadingView() { }
        public void stopLoadingView() { }
        /**
         * Only this callback leaves a trace among the status callbacks; the unknown-class case
         * waits on it.
         */
        public void setReTryView() { retry = true; }
    }

    /**
     * Holds a callback's result across the lambda boundary; await checks that bean is non-null.
     */
    static class Loaded<T> {
        T bean;
    }

    @Before
    public void setUp() {
        BackendServer.start();
        DiscoverRoutes.reset();
        // The backend starts and its routes reset before HttpClient is set up, so each test begins
        // from the seeded tasks.
        HttpClient.getInstance().init(RuntimeEnvironment.getApplication(), false);
    }

    static void await(Callable<Boolean> done) throws Exception {
        assertTrue("timed out", Screens.waitFor(done, 30000));
    }

    @Test
    public void centreReportsAndRankingFollowTheRunningHabit() throws Exception {
        final Loaded<GoodHaabitCenterBean> centre = new Loaded<>();
        new GoodHabitCenterModel(new GoodHabitCenterCallback() {
            public void onLoaded(GoodHaabitCenterBean bean) { centre.bean = bean; }
            // Errors are ignored, so a failed request leaves bean null and shows up as an await
            // timeout, not as an assertion.
            public void onError() { }
        }).requestGoodHabitCenter(false, "2001");
        await(() -> centre.bean != null);
        assertEquals(1, centre.bean.join_count);
        assertEquals(2, centre.bean.all_count);
        assertEquals("按时睡觉", centre.bean.habits.get(0).name);
        assertEquals(1, centre.bean.habits.get(0).count);

        final Loaded<WeeklyRankingBean> ranking = new Loaded<>();
        new WeeklyRankingModel(new WeeklyRankingCallback() {
            public void onLoaded(WeeklyRankingBean bean) { ranking.bean = bean; }
            public void onError() { }
        }).requestWeeklyRanking(false, "2001", 1);
        await(() -> ranking.bean != null);
        assertEquals("大一班", ranking.bean.rank.get(0).classname);
        assertEquals(2, ranking.bean.rank.get(0).join_count);

        final Screen screen = new Screen();
        new WeeklyReportPresenter(screen).loadReports(false, "2001", 1);
        new ClassWeeklyReportPresenter(screen).loadWeeklyReports(false, "3001", 1);
        // Both presenters share one screen, and the wait holds until both lists have arrived, in
        // either order.
        await(() -> screen.weeks != null && screen.classWeeks != null);
        assertEquals(3, screen.weeks.get(0).baby_count);
        assertEquals("按时睡觉", screen.weeks.get(0).tasks.get(0).name);
        // the report's one habit shows its icon
        LinearLayout icons = (LinearLayout) new WeeklyReportAdapter(RuntimeEnvironment.getApplication(), screen.weeks)
                .getView(0, null, null).findViewById(R.id.lin_habit_list);
        // getView with a null convertView inflates a fresh row; the count equals the single task
        // in the first weekly report.
        assertEquals(1, icons.getChildCount());
        // 小明 checked in today, 小红 two days ago
        assertEquals(1, screen.classWeeks.get(0).done_count);
        assertEquals(2, screen.classWeeks.get(0).join_count);
    }

    @Test
    public void pastCycleReportAndAnUnknownClass() throws Exception {
        final Screen screen = new Screen();
        HabitHistoryDetailPresenter detail = new HabitHistoryDetailPresenter(screen);
        // Uses the second seeded task's id as classId, so it depends on reset leaving at least two
        // tasks in that order.
        detail.classId = DiscoverRoutes.tasks.get(1).taskId;
        detail.habitId = "1";
        // classId and habitId must be set before loadDetail, which reads them from the presenter.
        detail.loadDetail(false);
        await(() -> screen.detail != null);
        assertEquals("大一班", screen.detail.classInfo.classname);
        assertEquals("2", screen.detail.join_count);
        assertEquals("1", screen.detail.done_count);

        new ClassWeeklyReportPresenter(screen).loadWeeklyReports(false, "9999", 1);
        // Class "9999" has no backend data; the test passes only once the presenter calls
        // setReTryView.
        await(() -> screen.retry);
    }
}
